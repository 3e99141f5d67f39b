package com.soldaren.ui.video.callshow;

import java.util.ArrayList;

/**
 * What the user picked in a call show preview's drawer: the contacts (none means every caller),
 * the SIM card and whether the video's sound also becomes the ringtone.
 */
public class CallShowSettings {
    /** 0 the first SIM card, 1 the second, 2 both. */
    private int simCard = 2;
    /** 1: the video's sound becomes the ringtone too; 2: the ringtone stays. */
    private int voiceMode = 1;
    private ArrayList<SimpleContact> contacts;

    public int getSimCard() {
        return simCard;
    }

    public void setSimCard(int simCard) {
        this.simCard = simCard;
    }

    public int getVoiceMode() {
        return voiceMode;
    }

    public void setVoiceMode(int voiceMode) {
        this.voiceMode = voiceMode;
    }

    public ArrayList<SimpleContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<SimpleContact> contacts) {
        this.contacts = contacts;
    }
}
