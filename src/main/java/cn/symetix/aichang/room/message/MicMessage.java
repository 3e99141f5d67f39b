/*
 * Carries every microphone and mic-queue operation of a room, with the kind chosen by MicType. The
 * constructor maps the MicType to the MessageKey sent as "cmd". getSocketMessage then adds only
 * the fields that kind needs. parseOut reads a server reply or push into the user list, the cancel
 * reason, the up and down users, the accompaniment, the stream addresses, and the media and song
 * fields. The numeric "action" codes that getSocketMessage writes for CannelMicAction are the same
 * numbers that parseOut turns into SwitchMicReason.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

public class MicMessage extends LiveMessage {
    
    public enum MicType {
        ReqMic,
        CancelMic,
        GetMicList,
        OpenMic,
        CloseMic,
        ChangeMic,
        AdjustMic,
        ChangeBanzou,
        MultiReqMic,
        MultiDelMic,
        MultiInviteMic,
        MultiCloseMic,
        MultiConfirmMic,
        MultiChangeMic,
        MultiOpenMic,
        MultiCancelMic
    }

    /**
     * Outgoing reason for leaving the mic or the queue; getSocketMessage writes it as a number,
     * and No writes nothing.
     */
    public enum CannelMicAction {
        No,
        OnLine,
        OnList,
        OnLineByAdmin,
        OnListByAdmin,
        NetError,
        TIME_END,
    }
    
    /**
     * Incoming reason decoded from "action" by parseOut; NO_USER_ON_MIC also stands for 0, a
     * missing action and any unknown code.
     */
    public enum SwitchMicReason {
        NO_USER_ON_MIC,
        USER_CANCEL_MIC,
        USER_CANCEL_WEAK_NET,
        ADMIN_CANEL_MIC, // 被踢麦
        SERVER_CANCEL_NO_HB,
        SERVER_CANCEL_HB_DIE,
        SERVER_CANCEL_USERLEAVE,
        SERVER_TIME_END,
        USER_CANCEL_MIC_QUEUE, // 用户从上麦队列退出
        ADMIN_CANCEL_MIC_QUEUE, // 管理员将其踢出上麦队列
    }

    public String mBzid = null;
    public String mMicId = null;
    public UserList mUsers = null;
    public MicType mType = MicType.GetMicList;
    /**
     * Declares its own mUid and mUser, hiding the LiveMessage fields of the same names: the base
     * parseOut and getSocketMessage use the base fields, while this class reads and writes these.
     */
    public String mUid = "";
    public User mUser = null;
    public Banzou mBanzou = null;
    public User mUpUser = null;
    public User mDownUser = null;
    public CannelMicAction mAction = CannelMicAction.No;
    public SwitchMicReason mReason = SwitchMicReason.NO_USER_ON_MIC;
    public Rtmp mRtmp = null;
    public String mSongId = "";
    public String mSongName = "";
    public String mSongArtist = "";
    public String mSongDuration = "";
    /**
     * Defaults to "audio" for outgoing requests; parseOut overwrites it, with an empty string when
     * the reply has no media.
     */
    public String mMedia = "audio";
    /**
     * Queue position for AdjustMic.
     */
    public int mOrder = 1;
    /**
     * Hides LiveMessage.mMsg: the base field keeps the raw JSON, and this one the "message" text.
     */
    public String mMsg = "";

    /**
     * Every MicType has a case below, so a non-null type always leaves mKey set for
     * getSocketMessage.
     */
    public MicMessage(MicType type, LiveRoom room) {
        super(room);

        mType = type;
        switch (mType) {
            case AdjustMic:
                mKey = MessageKey.Message_AdjustMic;
                break;
            case CancelMic:
                mKey = MessageKey.Message_CancelMic;
                break;
            case ChangeBanzou:
                mKey = MessageKey.Message_ChangeBanzou;
                break;
            case ChangeMic:
                mKey = MessageKey.Message_ChangeMic;
                break;
            case CloseMic:
                mKey = MessageKey.Message_CloseMic;
                break;
            case GetMicList:
                mKey = MessageKey.Message_GetMics;
                break;
            case OpenMic:
                mKey = MessageKey.Message_OpenMic;
                break;
            case ReqMic:
                mKey = MessageKey.Message_ReqMic;
                break;
            case MultiReqMic:
                mKey = MessageKey.Message_MultiReqMic;
                break;
            case MultiDelMic:
                mKey = MessageKey.Message_MultiDelMic;
                break;
            case MultiCloseMic:
                mKey = MessageKey.Message_MultiCloseMic;
                break;
            case MultiConfirmMic:
                mKey = MessageKey.Message_MultiConfirmMic;
                break;
            case MultiInviteMic:
                mKey = MessageKey.Message_MultiInviteMic;
                break;
            case MultiChangeMic:
                mKey = MessageKey.Message_MultiChangeMic;
                break;
            case MultiOpenMic:
                mKey = MessageKey.Message_MultiOpenMic;
                break;
            case MultiCancelMic:
                mKey = MessageKey.Message_MultiCancelMic;
                break;
            default:
                break;
        }
    }

    /**
     * Kinds without a case below (GetMicList, OpenMic, CloseMic, ChangeMic, MultiReqMic,
     * MultiCloseMic, MultiChangeMic, MultiOpenMic) send only the base cmd, uid and room.
     */
    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage sm = super.getSocketMessage();
        switch (mType) {
            case AdjustMic:
                if (!TextUtils.isEmpty(mUid)) {
                    sm.pushCommend("touid", mUid);
                }
                if (!TextUtils.isEmpty(mMicId)) {
                    sm.pushCommend("mid", mMicId);
                }
                // The clamp writes back to mOrder, so an order of 0 or -3 is both sent and kept as
                // 1.
                if (mOrder <= 0) {
                    mOrder = 1;
                }
                sm.pushCommend("order", mOrder);
                break;
            case CancelMic:
            case MultiCancelMic:
                if (!TextUtils.isEmpty(mUid)) {
                    sm.pushCommend("touid", mUid);
                }
                if (!TextUtils.isEmpty(mMicId)) {
                    sm.pushCommend("mid", mMicId);
                }
                if (mAction != null) {
                    // Wire codes: OnLine 1, NetError 2, OnLineByAdmin 3, TIME_END 7, OnList 8,
                    // OnListByAdmin 9. These match the user-cancel, weak-net, admin, time-end,
                    // queue-exit and admin-queue codes that parseOut reads back.
                    switch (mAction) {
                        case OnLine:
                            sm.pushCommend("action", 1);
                            break;
                        case OnList:
                            sm.pushCommend("action", 8);
                            break;
                        case OnLineByAdmin:
                            sm.pushCommend("action", 3);
                            break;
                        case OnListByAdmin:
                            sm.pushCommend("action", 9);
                            break;
                        case NetError:
                            sm.pushCommend("action", 2);
                            break;
                        case TIME_END:
                            sm.pushCommend("action", 7);
                            break;
                        default:
                            break;
                    }
                    
                }

                break;
            case ReqMic:
                if (!TextUtils.isEmpty(mMedia)) {
                    sm.pushCommend("media", mMedia);
                }
                // The song id goes out as "cdata" only together with an accompaniment id, and
                // title, singer and duration only when a title is also set. A request with no bzid
                // carries just the media.
                if (!TextUtils.isEmpty(mBzid)) {
                    sm.pushCommend("bzid", mBzid);
                    sm.pushCommend("cdata", mSongId);
                    if (!TextUtils.isEmpty(mSongName)) {
                        sm.pushCommend("name", mSongName);
                        sm.pushCommend("singer", mSongArtist);
                        sm.pushCommend("bztime", mSongDuration);
                    }
                }
                break;
            case ChangeBanzou:
                // bzid is pushed even when null or empty, unlike the optional fields below.
                sm.pushCommend("bzid", mBzid);
                if (!TextUtils.isEmpty(mMicId)) {
                    sm.pushCommend("mid", mMicId);
                }
                if (!TextUtils.isEmpty(mSongName)) {
                    sm.pushCommend("name", mSongName);
                    sm.pushCommend("singer", mSongArtist);
                    sm.pushCommend("bztime", mSongDuration);
                }
                break;
            case MultiDelMic:
                if (!TextUtils.isEmpty(mUid)) {
                    // The multi-person kinds name the target user "destuid", where the single-mic
                    // kinds use "touid".
                    sm.pushCommend("destuid", mUid);
                }
                if (!TextUtils.isEmpty(mMicId)) {
                    sm.pushCommend("mid", mMicId);
                }
                break;
            case MultiConfirmMic:
                if (!TextUtils.isEmpty(mMedia)) {
                    sm.pushCommend("media", mMedia);
                }
                break;
            case MultiInviteMic:
                if (!TextUtils.isEmpty(mMedia)) {
                    sm.pushCommend("media", mMedia);
                }
                if (!TextUtils.isEmpty(mUid)) {
                    sm.pushCommend("destuid", mUid);
                }
                break;

            default:
                break;
        }
        return sm;
    }

    /**
     * Runs the base parse first, so flag, rid, uid and panel are set for mic replies too. When
     * their keys are absent, user, banzou, up, down and rtmp keep earlier values, while the user
     * list is cleared and media, song id, message and mic id are always overwritten.
     */
    @Override
    public void parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);

        // Drops any previous list, so a reused message never shows users from an earlier reply.
        if (mUsers != null) {
            mUsers = null;
        }

        if (jsonObject == null) {
            return;
        }
        
        if (jsonObject.has("users")) {
            mUsers = new UserList();
            // The whole object is passed here, whereas UserListMessage passes the nested "users"
            // value.
            mUsers.parseUsers(jsonObject);
        }
        
        // A missing action reads as 0 and lands in the default branch.
        int action = jsonObject.optInt("action", 0);
        switch (action) {
            case 1:
                mReason = SwitchMicReason.USER_CANCEL_MIC;
                break;
            case 2:
                mReason = SwitchMicReason.USER_CANCEL_WEAK_NET;
                break;
            case 3:
                mReason = SwitchMicReason.ADMIN_CANEL_MIC;
                break;
            case 4:
                mReason = SwitchMicReason.SERVER_CANCEL_NO_HB;
                break;
            case 5:
                mReason = SwitchMicReason.SERVER_CANCEL_HB_DIE;
                break;
            case 6:
                mReason = SwitchMicReason.SERVER_CANCEL_USERLEAVE;
                break;
            case 7:
                mReason = SwitchMicReason.SERVER_TIME_END;
                break;
            case 8: mReason = SwitchMicReason.USER_CANCEL_MIC_QUEUE;
                break;
                case 9: mReason = SwitchMicReason.ADMIN_CANCEL_MIC_QUEUE;
                break;
            default:
                mReason = SwitchMicReason.NO_USER_ON_MIC;
                break;
        }
        
        if (jsonObject.has("user")) {
            mUser = new User();
            mUser.parseUser(jsonObject.optJSONObject("user"));
        }

        if (jsonObject.has("banzou")) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(jsonObject.optJSONObject("banzou"));
        }
        
        if (jsonObject.has("up")) {
            JSONObject objUp = jsonObject.optJSONObject("up");
            // An empty "up" object leaves mUpUser as it was; the same holds for "down" below.
            if (objUp.length() > 0) {
                mUpUser = new User();
                mUpUser.parseUser(objUp);
            }
        }
        
        if (jsonObject.has("down")) {
            JSONObject objUp = jsonObject.optJSONObject("down");
            if (objUp.length() > 0) {
                mDownUser = new User();
                mDownUser.parseUser(objUp);
            }
        }
        
        // {"media":"V"} gives "video", but {"media":"V","mt":"audio"} gives "audio", because "mt"
        // is checked last and replaces whatever media held; with neither key the result is empty.
        mMedia = jsonObject.optString("media", "");

        if (mMedia.equalsIgnoreCase("V")) {
            mMedia = "video";
        }

        if (jsonObject.has("mt")) {
            mMedia = jsonObject.optString("mt", "");
        }

        if (jsonObject.has("rtmp")) {
            mRtmp = new Rtmp();
            mRtmp.parseRtmp(jsonObject.optJSONObject("rtmp"));
        }

        mSongId = jsonObject.optString("cdata", "");
        // optString without a default yields an empty string when "message" is absent.
        mMsg = jsonObject.optString("message");
        mMicId = jsonObject.optString("mid", "");
    }

    @Override
    public String toString() {
        return "MicMessage type: " + this.mKey;
    }

}
