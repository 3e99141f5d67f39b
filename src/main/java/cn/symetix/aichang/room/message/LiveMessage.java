/*
 * Models one message on the room's socket connection, in both directions. Incoming JSON goes
 * through parseResult, which maps its "type" string to a MessageKey with getMessageKey and builds
 * the matching subclass. That subclass's parseOut first lets this class fill the shared fields
 * (flag, rid, uid, panel and raw text) and then reads its own. Outgoing messages are built by a
 * subclass constructor that sets mKey. getSocketMessage then writes this class's cmd, uid and room
 * entries, and each subclass override appends its own fields after them.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

public class LiveMessage {
    
    /**
     * Kind of delivery, set by parseOut from the "flag" and "cmd" fields; Message_Normal stays
     * when neither matches.
     */
    public enum Message_Flag {
        Message_Normal, Message_ACK, Message_Broadcast, Message_Server, Message_Vehicle,
    }
    
    /**
     * Which chat panel a message belongs to; each constant carries the lowercase wire string that
     * getType matches against.
     */
    public static enum PanelType {
        Public("public"), TalkTo("talkto"), Gift("gift");
        
        private String value = "";
        
        private PanelType(String value){
            this.value = value;
        }
        
        public String getValue() {
            return this.value;
        }
        
        /**
         * Matches case-insensitively, so "TALKTO" gives TalkTo; null, empty or any unknown string
         * falls back to Public, so the result is never null.
         */
        public static PanelType getType(String type){
            if (TextUtils.isEmpty(type)){
                return Public;
            }

            if (type.equalsIgnoreCase(Public.value)){
                return Public;
            }

            if (type.equalsIgnoreCase(TalkTo.value)){
                return TalkTo;
            }

            if (type.equalsIgnoreCase(Gift.value)){
                return Gift;
            }
            
            return Public;
        }
    }
    
    public Message_Flag mFlag = Message_Flag.Message_Normal;
    /**
     * Command key sent as "cmd"; the base constructor leaves it null, so a subclass constructor
     * must set it before getSocketMessage runs.
     */
    public MessageKey mKey;
    /**
     * Stays -1 when the incoming JSON has no "rid".
     */
    public int mRid = -1;
    public String mUid = "";
    public long mTestMessageId = 0;
    /**
     * After parseOut, holds the whole incoming JSON as text.
     */
    public String mMsg = null;
    public long mBegin = 0;
    public long mEnd = 0;
    public PanelType mPanel = PanelType.Public;
    /**
     * Sender used by getSocketMessage for "uid" and "room"; set once from the room at
     * construction.
     */
    public User mUser = null;

    /**
     * The room is used only to look up the current user; parseResult passes null here for every
     * incoming message.
     */
    public LiveMessage(LiveRoom room) {
        mUser = User.getCurrentUser(room);
    }

    /**
     * Builds the base command: "cmd" only when the key string is non-empty, then "uid" and "room"
     * from mUser when that user and its room exist. Subclasses call this first and append their
     * own entries to the returned message.
     */
    public SocketMessage getSocketMessage() {
        SocketMessage msg = new SocketMessage();
        if (!TextUtils.isEmpty(mKey.getKey())){
            msg.pushCommend("cmd", mKey.getKey());
        }

        if (mUser != null) {
            msg.pushCommend("uid", mUser.mUid);
            if (mUser.mRoom != null) {
                msg.pushCommend("room", mUser.mRoom.id);
            }
        }
        return msg;
    }

    /**
     * Fills the fields every message shares; a null object leaves the message unchanged. Missing
     * keys give defaults: rid -1, uid empty, panel Public.
     */
    public void parseOut(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        mMsg = jsonObject.toString();
        String flag = jsonObject.optString("flag", "");
        if (flag.equalsIgnoreCase("ack")) {
            mFlag = Message_Flag.Message_ACK;
        }

        if (flag.equalsIgnoreCase("broadcast")) {
            mFlag = Message_Flag.Message_Broadcast;
        }

        // This test and its else run after the ack and broadcast checks, so "cmd":"server"
        // overrides them: {"flag":"ack","cmd":"server"} ends as Message_Server, while
        // {"flag":"vehicle","cmd":"server"} stays Message_Vehicle.
        if (flag.equalsIgnoreCase("vehicle")) {
            mFlag = Message_Flag.Message_Vehicle;
        }else{
            String type = jsonObject.optString("cmd", "");
            if (type.equalsIgnoreCase("server")) {
                mFlag = Message_Flag.Message_Server;
            }
        }

        mRid = jsonObject.optInt("rid", -1);
        mUid = jsonObject.optString("uid", "");
        String panel=jsonObject.optString("panel", "");
        // An absent or unrecognised panel string resolves to Public through getType.
        mPanel=PanelType.getType(panel);
    }

    public static LiveMessage parseResult(String message) {
        LiveMessage msg = null;
        return msg;
    }

    /**
     * Dispatches on the "type" field; each case builds the subclass for that key with no room and
     * lets it parse the whole object. Null input, a missing or unknown type (Message_Null) and any
     * key without a case here all return null, so callers must check the result.
     */
    public static LiveMessage parseResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        LiveMessage resultMsg = null;
        String type = jsonObject.optString("type", "");

        // getMessageKey never returns null, so this switch always receives a constant.
        MessageKey key = getMessageKey(type);
        switch (key) {
            case Message_AdjustMic: {

                resultMsg = new MicMessage(MicMessage.MicType.AdjustMic, null);
                resultMsg.parseOut(jsonObject);

                break;
            }

            case Message_ChangeBanzou: {

                resultMsg = new MicMessage(MicMessage.MicType.ChangeBanzou, null);
                resultMsg.parseOut(jsonObject);

                break;

            }

            case Message_CancelMic:
                resultMsg = new MicMessage(MicMessage.MicType.CancelMic, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_ChangeMic:
                resultMsg = new MicMessage(MicMessage.MicType.ChangeMic, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Login: // 进入房间成功

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Logout: // 退出房间结果

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Logout, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Join: // 有用户进入房间

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Leave: // 有用户离开房间

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Leave, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Talk: // 公聊信息

                resultMsg = new ChatMessage(ChatMessage.ChatType.Chat_Public, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_STalk: // 私聊信息 service

                resultMsg = new ChatMessage(ChatMessage.ChatType.Chat_Secret, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_GetUsers: // 获取用户列表

                resultMsg = new UserMessage(UserMessage.UserMessageType.User_List, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Gift: // 打赏

                resultMsg = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_GlobalGift: // 全局打赏

                resultMsg = new GiftMessage(GiftMessage.GiftMessageType.Message_GlobalGift, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_ReqMic: // 申请上麦

                resultMsg = new MicMessage(MicMessage.MicType.ReqMic, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_GetMics: // 获取麦序列表

                resultMsg = new MicMessage(MicMessage.MicType.GetMicList, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_OpenMic: // 打开麦克风

                resultMsg = new MicMessage(MicMessage.MicType.OpenMic, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_CloseMic: // 关闭麦克风

                resultMsg = new MicMessage(MicMessage.MicType.CloseMic, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_KickUser: // 踢人

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Kick, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_Media: // 串流切换

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_MuteRoom: // 禁言

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_MuteRoom, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_ServerError: // server error

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Error, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_ServerSys: // server sys

                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Sys, null);
                resultMsg.parseOut(jsonObject);

                break;

            case Message_MultiReqMic: // 多人申请上麦
                resultMsg = new MicMessage(MicMessage.MicType.MultiReqMic, null);
                resultMsg.parseOut(jsonObject);
                break;


            case Message_MultiChangeMic: // 多人更换麦序
                resultMsg = new MicMessage(MicMessage.MicType.MultiChangeMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiConfirmMic: // 多人确认上麦
                resultMsg = new MicMessage(MicMessage.MicType.MultiConfirmMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiCloseMic: // 多人下麦（包括自动下麦和管理员踢麦）
                resultMsg = new MicMessage(MicMessage.MicType.MultiCloseMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiDelMic: // 多人取消上麦
                resultMsg = new MicMessage(MicMessage.MicType.MultiDelMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiInviteMic: // 多人邀请上麦
                resultMsg = new MicMessage(MicMessage.MicType.MultiInviteMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiMedia: // 多人房间音视频切换
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiOpenMic: // 多人打开麦克风
                resultMsg = new MicMessage(MicMessage.MicType.MultiOpenMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            case Message_MultiCancelMic: // 托管房管理取消队列成员
                resultMsg = new MicMessage(MicMessage.MicType.MultiCancelMic, null);
                resultMsg.parseOut(jsonObject);
                break;

            // Private messages are parsed into PrivateMessage, while the secret-talk case above
            // yields a ChatMessage.
            case MessageCenter_Private: // 私聊信息 service
                resultMsg = new PrivateMessage(null);
                resultMsg.parseOut(jsonObject);

                break;
            case Message_RoomUpdate:
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomUpdate, null);
                resultMsg.parseOut(jsonObject);
                break;
            case Message_Family:
                resultMsg = new ClubMessage(null);
                resultMsg.parseOut(jsonObject);
                break;
            case Message_FAMILY_DISSOLVE:
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_FAMILY_DISSOLVE, null);
                resultMsg.parseOut(jsonObject);
                break;
            case Message_RoomMod:
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomMod, null);
                resultMsg.parseOut(jsonObject);
                break;
            case Message_Toast:
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_Toast, null);
                resultMsg.parseOut(jsonObject);
                break;
            // No recognised type: resultMsg stays null.
            case Message_Null:

                break;
            case Message_RoomParam:
                resultMsg = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomParam, null);
                resultMsg.parseOut(jsonObject);
                break;
            default:
                break;

        }

        return resultMsg;
    }

    /**
     * Case-insensitive linear scan over every MessageKey constant in declaration order; the first
     * whose key string matches is returned. Null or empty input skips the scan and returns
     * Message_Null, as does a string matching no key.
     */
    public static MessageKey getMessageKey(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (MessageKey key : MessageKey.values()) {
                if (type.equalsIgnoreCase(key.getKey())) {
                    return key;
                }
            }
        }
        return MessageKey.Message_Null;
    }

}
