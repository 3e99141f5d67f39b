/*
 * Mutable parameter holder for one ringtone job: RingtoneSetTask reads it, writes back the path
 * and content Uri it produces while downloading and storing the file, and hands its callback and
 * slot to the result.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

class RingtoneRequest {
    /**
     * Used for a download only when uri is unset and no file exists at path.
     */
    private String url;
    /**
     * If empty, the task derives a path under the external cache dir from the title and writes it
     * back here after downloading.
     */
    private String path;
    private String title;
    private String artist;
    private long duration;
    private String mimeType;
    private int simId = 0;
    /**
     * simId starts at 0 and slot at 1 unless a setter changes them.
     */
    private int slot = 1;
    /**
     * When already set, the task skips download and media-store steps and goes straight to
     * applying.
     */
    private Uri uri;
    private RingtoneSetCallback callback;
    private Context context;
    private String[] args;

    RingtoneRequest(Context context) {
        this.context = context;
        // Each request starts with a default callback bound to the same context, so results are
        // reported unless the callback is replaced.
        this.callback = new DefaultRingtoneSetCallback(context);
    }

    String getArtist() {
        return artist;
    }

    RingtoneSetCallback getCallback() {
        return callback;
    }

    String[] getArgs() {
        return args;
    }

    public Context getContext() {
        return context;
    }

    long getDuration() {
        return duration;
    }

    String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public int getSlot() {
        return slot;
    }

    int getSimId() {
        return simId;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    String getUrl() {
        return url;
    }

    void setArtist(String artist) {
        this.artist = artist;
    }

    void setCallback(RingtoneSetCallback callback) {
        this.callback = callback;
    }

    void setArgs(String... args) {
        this.args = args;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    void setPath(String path) {
        this.path = path;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    void setSimId(int simId) {
        this.simId = simId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves out slot, context and args.
     */
    @Override
    public String toString() {
        return "RingtoneRequest{" +
                "url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", mimeType='" + mimeType + '\'' +
                ", simId=" + simId +
                ", uri=" + uri +
                ", callback=" + callback +
                '}';
    }
}
