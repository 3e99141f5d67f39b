package com.garretra.kshare.requestobjs;

/**
 * What the user did last on the singing-rooms pages, kept in KShareUtil.mCurrentNotifyKey: a
 * tap in the song lists (Type) or in a room (NotifyType).
 */
public class NotifyKey {

    /** Taps in the song lists. */
    public enum Type {
        SONG_SING
    }

    /** Taps in a room: chat, gifts, singing, the mic list, inviting, a face, anything else. */
    public enum NotifyType {
        ROOM_CHAT, ROOM_GIFT, ROOM_SING, ROOM_MICS, ROOM_INVITE, ROOM_HEAD, DEFAULT
    }
}
