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
}
