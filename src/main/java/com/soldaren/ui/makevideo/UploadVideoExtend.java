/*
 * Holds extra upload parameters on top of the base parameter type: types, an uploadAudio flag,
 * rid, an isRec flag, uid, ddid and author. Only setters are shown, so the fields are written here
 * and read elsewhere.
 */
package com.soldaren.ui.makevideo;

public class UploadVideoExtend extends AliUploadParam.UploadParamBase {
    private String types;
    private boolean uploadAudio;
    private String rid;
    private boolean isRec;
    private String uid; // 用户id
    private String ddid;
    private String author; // 视频作者

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    public void setIsRec(boolean isRec) {
        this.isRec = isRec;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUploadAudio(boolean uploadAudio) {
        this.uploadAudio = uploadAudio;
    }
}
