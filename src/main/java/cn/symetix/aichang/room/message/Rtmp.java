/*
 * Holds the stream addresses that a mic reply carries, parsed by parseRtmp from its "rtmp" object.
 * Four top-level strings are read directly. Each entry of the "urls" array becomes an RtmpUrls,
 * and the entry's position in that array picks its mix flag from the sibling "streams" object.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rtmp implements Serializable {

    private static final long serialVersionUID = 5864034354439894629L;
    public String urlaud = null;
    public String urlpub = null;
    public String params = null;
    public String checksum = null;
    public List<RtmpUrls> urlsList = new ArrayList<Rtmp.RtmpUrls>();

    /**
     * Non-static inner class, so each instance is tied to the Rtmp that creates it.
     */
    public class RtmpUrls implements Serializable {
        public String urlAudio = null;
        public String urlVideo = null;
        public String media = null;
        public String uid = null;
        public String host = null;
        public boolean isMixStream = false;

        /**
         * A missing media defaults to "audio", and "V" becomes "video"; an empty or missing host
         * is replaced by a fixed default address.
         */
        public void parseUrls(JSONObject urls) {
            urlAudio = urls.optString("a", "");
            urlVideo = urls.optString("v", "");
            media = urls.optString("media", "audio");

            if (media.equalsIgnoreCase("V")) {
                media = "video";
            }
            uid = urls.optString("uid", "");
            host = urls.optString("host");
            if (TextUtils.isEmpty(host)) {
                host = "203.0.113.10:1936";
            }
        }

        @Override
        public String toString() {
            return "media: " + media + "; uid: " + uid + "; a: " + urlAudio + "; v: " + urlVideo;
        }
    }

    public void parseRtmp(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            this.urlaud = jsonObject.optString("urlaud", "");
            this.urlpub = jsonObject.optString("urlpub", "");
            this.params = jsonObject.optString("params", "");
            this.checksum = jsonObject.optString("checksum", "");

            JSONObject streams = jsonObject.optJSONObject("streams");
            JSONArray jsonArray = jsonObject.optJSONArray("urls");

            // The old list is cleared only when a non-empty array arrives, so a missing or empty
            // "urls" keeps the previous entries.
            if (jsonArray != null && jsonArray.length() > 0) {
                this.urlsList.clear();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // Null entries are skipped, so list positions can differ from array positions,
                    // while the mix flag still uses array index i. A non-object entry makes
                    // getJSONObject throw JSONException, caught below, which stops the loop with
                    // the entries added so far.
                    if( jsonArray.get(i) != null && jsonArray.get(i) !=  JSONObject.NULL){
                        RtmpUrls urls =  new RtmpUrls();
                        urls.parseUrls(jsonArray.getJSONObject(i));
                        urls.isMixStream = getIsMixStream(streams, i);
                        this.urlsList.add(urls);
                    }
                }
                Logger.d("SocketRouter", "RtmpUrls=" + urlsList.size());
                if (!urlsList.isEmpty()) {
                    Logger.d("SocketRouter", "RtmpUrls urlAudio=" + urlsList.get(0).urlAudio);
                    Logger.d("SocketRouter", "RtmpUrls urlVideo=" + urlsList.get(0).urlVideo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 reads "m1" and index 1 reads "m2", while later indexes are never mixed. Only the
     * exact lowercase string "mix" counts, and a missing key gives an empty string and false.
     */
    private boolean getIsMixStream(JSONObject jsonObject, int i){
        if (jsonObject == null){
            return false;
        }

        if (i == 0){
            String newmix = jsonObject.optString("m1");
            return "mix".equals(newmix);
        }else if (i == 1){
            String newmix = jsonObject.optString("m2");
            return "mix".equals(newmix);
        }else {
            return false;
        }
    }
}
