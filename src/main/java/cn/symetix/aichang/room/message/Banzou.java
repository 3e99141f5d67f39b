package cn.symetix.aichang.room.message;

import org.json.JSONObject;

import java.io.Serializable;

/** The accompaniment (banzou) a singer on the mic sings to: its id, song, singer and length. */
public class Banzou implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bzid = "";
    public String name = "";
    public String singer = "";
    /** The length of the song in seconds; 0 when unknown. */
    public long bztime = 0;

    /** Fills the accompaniment from its JSON object; a null object changes nothing. */
    public void parseBanzou(JSONObject json) {
        if (json == null) {
            return;
        }
        bzid = json.optString("bzid", bzid);
        name = json.optString("name", name);
        singer = json.optString("singer", singer);
        bztime = json.optLong("bztime", bztime);
    }
}
