package com.soldaren.ringtone.tim;

/** Another name of ChatCallback for a mute's answer; the work is ChatCallback's. */
public interface ShutUpCallback extends ChatCallback {
}
