/*
 * Holds one song's server metadata and local-file state, and moves it between JSON responses,
 * Android parcels and share objects. parseInto fills a Song from a JSONObject or JSON string, and
 * the API key decides which fields are read. writeToParcel and CREATOR.readSong must write and
 * read the same fields in the same order for a parcel to round-trip. The two enums track a pending
 * action and a progress status, join and extractId build and split a combined song/user signature,
 * and clone gives each copy a fresh uuid that also becomes its hash.
 */
package com.garretra.kshare.requestobjs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.utils.CommonUtil;
import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and are set directly by parseInto and readSong rather than through
 * setters.
 */
public class Song extends RequestObj implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUid = 0L;


    public static final String TAG = "Song";
    /**
     * Placed between song id and user id by join and searched for by extractId, so join("12", "7")
     * gives "12-*-7".
     */
    public static final String SEPARATOR = "-*-";
    /**
     * parseInto uses this as the songId when the JSON has no "bzid" key.
     */
    public static final String DEFAULT_ID = "-1";
    /**
     * Copied into the toShareInfo output; when it is empty there, the current session account's
     * name is used instead.
     */
    private String accountName = null;
    private String shareSource = null;

    /**
     * The pending operation for the song; Refresh is the default and is also what markForRefresh
     * sets.
     */
    public static enum SongAction {
        Refresh,
        Download,
        Upload
    }

    /**
     * Each code equals the constant's position in VALUES, which lets fromCode index the array
     * directly.
     */
    public static enum SongStatus {
        Default(0),
        Loading(1),
        Downloaded(2),
        Uploaded(3),
        Paused(4),
        Mixed(5),
        DownloadError(6);

        SongStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        private int code = 0;

        /**
         * Looks the code up by array index, so fromCode(2) gives Downloaded, and any status below
         * 0 or above 6 throws ArrayIndexOutOfBoundsException.
         */
        public static SongStatus fromCode(int status) {
            return VALUES[status];
        }

        /**
         * The order must match codes 0 to 6 above, because fromCode reads this array by code.
         */
        public static SongStatus[] VALUES = new SongStatus[]{
                SongStatus.Default,
                SongStatus.Loading,
                SongStatus.Downloaded,
                SongStatus.Uploaded,
                SongStatus.Paused,
                SongStatus.Mixed,
                SongStatus.DownloadError
        };
    }

    /**
     * Evaluated separately for each new Song when the instance is created.
     */
    public String localRecordingPath = CommonUtil.getKshareRootPath() + "/recording.mp4";

    public String filePath = null;
    public String path = null;
    public String songId = null;
    public String userId = "";
    public String hash = null;
    public String singer = null;
    public String fileSize = null;
    public String genre = null;
    public String fullPath = null;
    public String type = null;
    public String name = null;
    public boolean hasLyric = false;
    public String singerPic = null;
    public String fullLrcPath = null;
    public boolean hasAlternate = false;
    public String title = null;
    public String altTitle = null;
    public String mediaType = null;

    public boolean selected = false;

    public String sourceId = null;
    public String weiboFcid = null;
    public String weiboNickname = null;
    public boolean hasVideo = false;
    public boolean hasAccompaniment = false;
    public String extraInfo = null;
    public Weibo shareInfo = null;
    public boolean hasAudioTrack = false;
    public boolean hasVideoTrack = false;
    public boolean hasMeta = false;
    public boolean hasLyricFile = false;
    public boolean isDownloaded = false;
    public boolean isUploaded = false;
    public boolean isMixed = false;
    public boolean hasExtraTrack = false;
    public long durationMs = 0;
    public boolean isDeleted = false;
    public int position = 0;
    /**
     * Defaults to 1, the same fallback parseInto uses when "lrctype" is absent.
     */
    public int lrcType = 1;
    public boolean isLocal = false;
    public String rank = "0";
    /**
     * Random for each instance; clone replaces it so a copy never keeps its source's uuid.
     */
    public String uuid = UUID.randomUUID().toString();
    public String label = "";
    /**
     * Seconds since the epoch, cached by getLastModified; 0 means the file time has not been read
     * yet.
     */
    public long lastModified = 0;


    public SongAction action = SongAction.Refresh;
    public SongStatus status = SongStatus.Default;

    public Song() {
    }


    public Song(String filePath, String path) {
        this.filePath = filePath;
        this.path = path;
    }

    public static String join(String songId, String uid) {
        return songId + SEPARATOR + uid;
    }

    /**
     * Returns the text before the first separator, so "12-*-7" yields "12". Returns null for null
     * or empty input, for input with no separator, and for a separator at index 0 such as "-*-7".
     */
    public static String extractId(String songSign) {
        if (TextUtils.isEmpty(songSign)) {
            return null;
        }

        int sepIndex = songSign.indexOf(SEPARATOR);
        if (sepIndex <= 0) {
            return null;
        }

        return songSign.substring(0, sepIndex);
    }


    public void resetStatus() {
        status = SongStatus.Default;
    }

    public long getLastModified() {
        // A positive cached value is returned without touching the file system.
        if (lastModified > 0) {
            return lastModified;
        }

        // File.lastModified gives milliseconds, hence the division, and returns 0 for a missing
        // file, so the cache stays 0 and the file is checked again on the next call. filePath must
        // be non-null or the File constructor throws NullPointerException.
        lastModified = new File(filePath).lastModified() / 1000;
        return lastModified;
    }

    public boolean isDefault() {
        return status == SongStatus.Default;
    }

    public boolean isLoading() {
        return status == SongStatus.Loading;
    }


    /**
     * Compares the one-letter code case-insensitively: "v" gives Video and "b" gives Both, while
     * empty, "a" or any other value gives Audio.
     */
    public Weibo.MEDIA_TYPE getMediaType() {
        if (TextUtils.isEmpty(mediaType) || mediaType.equalsIgnoreCase("a")) {
            return Weibo.MEDIA_TYPE.Audio;
        } else if (mediaType.equalsIgnoreCase("v")) {
            return Weibo.MEDIA_TYPE.Video;
        } else if (mediaType.equalsIgnoreCase("b")) {
            return Weibo.MEDIA_TYPE.Both;
        } else {
            return Weibo.MEDIA_TYPE.Audio;
        }
    }


    /**
     * Builds a new Song carrying only the title, alternate title and lyric type; every other field
     * keeps its constructor default, including a new random uuid.
     */
    public static Song copyBasicInfo(Song song) {
        Song copy = new Song();

        copy.title = song.title;
        copy.altTitle = song.altTitle;
        copy.lrcType = song.lrcType;

        return copy;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field by field, so reference fields such as shareInfo point at the
        // same objects as the original.
        Song song = (Song) super.clone();

        // A fresh uuid, reused as the hash, keeps the clone distinguishable from its source.
        song.uuid = UUID.randomUUID().toString();
        song.hash = song.uuid;

        return song;
    }

    public String getEmptyValue() {
        return "";
    }

    /**
     * When hasAlternate is set, altTitle is returned even if it is empty; otherwise title is
     * returned, or songId when title is empty.
     */
    public String getDisplayTitle() {
        if (hasAlternate) {
            return altTitle;
        } else {
            if (TextUtils.isEmpty(title)) {
                return songId;
            } else {
                return title;
            }
        }
    }

    public String getLabel() {

        if (TextUtils.isEmpty(label)) {

        }

        return label;
    }


    /**
     * Sets the pending action to Refresh whatever hasAlternate holds.
     */
    public void markForRefresh() {
        action = SongAction.Refresh;
        if (hasAlternate) {

        } else {

        }
    }

    /**
     * True if any of the downloaded, uploaded or mixed flags is set; the status enum is not
     * consulted.
     */
    public boolean hasActiveStatus() {
        return isDownloaded || isUploaded || isMixed;
    }


    /**
     * Copies identity, title, lyric and singer fields into a new share object, with altTitle
     * stored as its fcid.
     */
    public Weibo toShareInfo() {
        Weibo shareInfo = new Weibo();
        shareInfo.userId = userId;
        shareInfo.accountName = accountName;
        // Falls back to the signed-in session account when this song carries no account name.
        if (TextUtils.isEmpty(shareInfo.accountName)) {
            shareInfo.accountName = Session.getCurrentAccount().accountName;
        }
        shareInfo.shareSource = shareSource;
        shareInfo.title = this.title;
        shareInfo.fcid = this.altTitle;
        shareInfo.songId = this.songId;
        shareInfo.url = this.path;
        shareInfo.lrcPath = this.fullLrcPath;
        shareInfo.url = this.singerPic;
        shareInfo.songName = this.name;
        shareInfo.singer = this.singer;
        Logger.d(TAG, "weibo.fcid = " + shareInfo.fcid + ";" + shareInfo.toString());
        return shareInfo;
    }

    @Override
    public String toString() {
        // Prints songId under the label "uid".
        return "uid=" + this.songId + " name=" + this.name + "; local: " + this.isLocal;
    }

    /**
     * The write order here is the parcel format: readSong must read the same types in the same
     * sequence, and every boolean is written as the int 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(path);
        dest.writeString(songId);
        dest.writeString(hash);
        dest.writeString(singer);
        dest.writeString(fileSize);
        dest.writeString(genre);
        dest.writeString(fullPath);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(singerPic);
        dest.writeString(fullLrcPath);
        dest.writeString(sourceId);
        dest.writeString(weiboFcid);
        dest.writeString(weiboNickname);
        dest.writeInt(hasLyric ? 1 : 0);
        dest.writeString(title);
        dest.writeString(altTitle);
        dest.writeInt(hasAlternate ? 1 : 0);
        int _hasAudioTrack = hasAudioTrack ? 1 : 0;
        int _hasVideoTrack = hasVideoTrack ? 1 : 0;
        int _hasMeta = hasMeta ? 1 : 0;
        int _hasLyricFile = hasLyricFile ? 1 : 0;
        int _hasExtraTrack = hasExtraTrack ? 1 : 0;
        dest.writeInt(_hasAudioTrack);
        dest.writeInt(_hasVideoTrack);
        dest.writeInt(_hasMeta);
        dest.writeInt(_hasLyricFile);
        dest.writeInt(_hasExtraTrack);
        dest.writeString(extraInfo);
        dest.writeInt(hasVideo ? 1 : 0);
        dest.writeLong(durationMs);
        int _isDownloaded = isDownloaded ? 1 : 0;
        int _isUploaded = isUploaded ? 1 : 0;
        int _isMixed = isMixed ? 1 : 0;
        int _isLocal = isLocal ? 1 : 0;

        dest.writeInt(_isDownloaded);
        dest.writeInt(_isUploaded);
        dest.writeInt(_isMixed);
        dest.writeInt(_isLocal);
        dest.writeString(rank);

        // An empty or null mediaType is replaced with "a" on this object before it is written, so
        // parceling changes the sender too and the reader always receives a non-empty value.
        if (TextUtils.isEmpty(mediaType)) {
            mediaType = "a";
        }

        dest.writeString(mediaType);

        dest.writeLong(lastModified);
    }


    /**
     * Accepts a JSONObject or a JSON string; any other type, unparseable text or an empty object
     * leaves song unchanged. A parse error is printed to the stack trace, not thrown.
     */
    public static void parseInto(APIKey key, Song song, Object obj) {
        JSONObject songObj = null;
        if (obj instanceof JSONObject) {
            songObj = (JSONObject) obj;
        } else if (obj instanceof String) {
            try {
                songObj = new JSONObject((String) obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null == songObj || (songObj.length() == 0)) {
            return;
        }

        // Song_Info only refreshes fulllrcpath and FanChang_Info changes nothing in the switch;
        // both then go on to the singerPic, path and size updates after it. Every other key does a
        // full parse and returns early.
        switch (key) {
            case APIKey_Song_Info:
                if (songObj.has("fulllrcpath")) {
                    song.fullLrcPath = songObj.optString("fulllrcpath");
                }
                break;

            case APIKey_FanChang_Info:

                break;
            default:
                // optString returns "" for a missing key, so title, singer and the other text
                // fields become empty rather than null; only songId has its own default of "-1".
                song.songId = songObj.optString("bzid", DEFAULT_ID);
                song.title = songObj.optString("name");
                if (songObj.has("fullpath")) {
                    song.fullPath = songObj.optString("fullpath");
                    song.path = song.fullPath;
                }
                song.hash = songObj.optString("hash");
                // An empty hash falls back to the song id, so JSON with no "hash" and a bzid of
                // "88" gives hash "88".
                if (null == song.hash || (song.hash.length() == 0)) {
                    song.hash = song.songId;
                }
                song.fileSize = songObj.optString("size");
                song.singer = songObj.optString("singer");
                song.type = songObj.optString("type");
                song.name = songObj.optString("name");
                song.singerPic = songObj.optString("singerpic");
                if (songObj.has("fulllrcpath")) {
                    song.fullLrcPath = songObj.optString("fulllrcpath");
                }
                song.hasLyric = songObj.optBoolean("haslyric");
                // A missing "lrctype" keeps the same default of 1 as the field initializer.
                song.lrcType = songObj.optInt("lrctype", 1);
                return;
        }

        // singerPic is filled only when earlier data left it empty.
        if (TextUtils.isEmpty(song.singerPic)) {
            song.singerPic = songObj.optString("singerpic");
        }

        // path first comes from "path", which is empty when that key is absent, and is then
        // replaced by "fullpath" when that key exists.
        song.path = songObj.optString("path");
        if (songObj.has("fullpath")) {
            song.path = songObj.optString("fullpath");
        }
        song.fileSize = songObj.optString("size");
    }

    /**
     * Returns 0 because the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild Song instances and arrays from a parcel written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return readSong(source);
        }

        @Override
        public Song[] newArray(int size) {
            return newSongArray(size);
        }

        // Starts from new Song(), so any field the parcel does not carry keeps its constructor
        // default, including a new random uuid. Any nonzero int read for a flag becomes true.
        public Song readSong(Parcel source) {
            Song song = new Song();
            song.filePath = source.readString();
            song.path = source.readString();
            song.songId = source.readString();
            song.hash = source.readString();
            song.singer = source.readString();
            song.fileSize = source.readString();
            song.genre = source.readString();
            song.fullPath = source.readString();
            song.type = source.readString();
            song.name = source.readString();
            song.singerPic = source.readString();
            song.fullLrcPath = source.readString();
            song.sourceId = source.readString();
            song.weiboFcid = source.readString();
            song.weiboNickname = source.readString();
            int hasLyricInt = source.readInt();
            if (hasLyricInt == 0) {
                song.hasLyric = false;
            } else {
                song.hasLyric = true;
            }
            song.title = source.readString();
            song.altTitle = source.readString();
            int hasAltInt = source.readInt();
            if (hasAltInt == 0) {
                song.hasAlternate = false;
            } else {
                song.hasAlternate = true;
            }
            // The five track and file flags are read as a block before they are converted,
            // matching the five consecutive ints written in writeToParcel.
            int hasAudioTrack = source.readInt();
            int hasVideoTrack = source.readInt();
            int hasMeta = source.readInt();
            int hasLyricFile = source.readInt();
            int hasExtraTrack = source.readInt();
            if (hasAudioTrack == 0) {
                song.hasAudioTrack = false;
            } else {
                song.hasAudioTrack = true;
            }
            if (hasVideoTrack == 0) {
                song.hasVideoTrack = false;
            } else {
                song.hasVideoTrack = true;
            }
            if (hasMeta == 0) {
                song.hasMeta = false;
            } else {
                song.hasMeta = true;
            }
            if (hasLyricFile == 0) {
                song.hasLyricFile = false;
            } else {
                song.hasLyricFile = true;
            }
            if (hasExtraTrack == 0) {
                song.hasExtraTrack = false;
            } else {
                song.hasExtraTrack = true;
            }
            song.extraInfo = source.readString();
            int hasVideoInt = source.readInt();
            if (hasVideoInt == 0) {
                song.hasVideo = false;
            } else {
                song.hasVideo = true;
            }
            song.durationMs = source.readLong();
            int isDownloadedInt = source.readInt();
            int isUploadedInt = source.readInt();
            int isMixedInt = source.readInt();
            int isLocalInt = source.readInt();

            if (isDownloadedInt == 0) {
                song.isDownloaded = false;
            } else {
                song.isDownloaded = true;
            }

            if (isUploadedInt == 0) {
                song.isUploaded = false;
            } else {
                song.isUploaded = true;
            }

            if (isMixedInt == 0) {
                song.isMixed = false;
            } else {
                song.isMixed = true;
            }

            if (isLocalInt == 0) {
                song.isLocal = false;
            } else {
                song.isLocal = true;
            }

            song.rank = source.readString();
            // Never empty when the parcel came from writeToParcel, which substitutes "a" for an
            // empty value.
            song.mediaType = source.readString();

            // lastModified is the last value written, so this must stay the final read.
            song.lastModified = source.readLong();
            return song;
        }

        public Song[] newSongArray(int size) {
            return new Song[size];
        }

    };


}
