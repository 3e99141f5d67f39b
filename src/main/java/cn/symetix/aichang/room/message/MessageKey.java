package cn.symetix.aichang.room.message;

/**
 * The kinds of room socket messages, each with the word it has on the wire: an outgoing message
 * sends it as "cmd", an incoming one carries it as "type" (see LiveMessage.getMessageKey).
 */
public enum MessageKey {
    Message_Null(""),
    Message_Login("login"),
    Message_Logout("logout"),
    Message_Join("join"),
    Message_Leave("leave"),
    Message_Talk("talk"),
    Message_STalk("stalk"),
    Message_GetUsers("getusers"),
    Message_Gift("gift"),
    Message_GlobalGift("globalgift"),
    Message_ReqMic("reqmic"),
    Message_GetMics("getmics"),
    Message_OpenMic("openmic"),
    Message_CloseMic("closemic"),
    Message_CancelMic("cancelmic"),
    Message_ChangeMic("changemic"),
    Message_AdjustMic("adjustmic"),
    Message_ChangeBanzou("changebanzou"),
    Message_KickUser("kickuser"),
    Message_MuteUser("muteuser"),
    Message_Media("media"),
    Message_MuteRoom("muteroom"),
    Message_ServerError("error"),
    Message_ServerSys("sys"),
    Message_MultiReqMic("multireqmic"),
    Message_MultiDelMic("multidelmic"),
    Message_MultiInviteMic("multiinvitemic"),
    Message_MultiCloseMic("multiclosemic"),
    Message_MultiConfirmMic("multiconfirmmic"),
    Message_MultiChangeMic("multichangemic"),
    Message_MultiOpenMic("multiopenmic"),
    Message_MultiCancelMic("multicancelmic"),
    Message_MultiMedia("multimedia"),
    MessageCenter_Private("private"),
    Message_RoomUpdate("roomupdate"),
    Message_RoomMod("roommod"),
    Message_RoomParam("roomparam"),
    Message_Family("family"),
    Message_FAMILY_DISSOLVE("familydissolve"),
    Message_Toast("toast");

    private final String key;

    MessageKey(String key) {
        this.key = key;
    }

    /** The word of this message on the wire; empty for Message_Null. */
    public String getKey() {
        return key;
    }
}
