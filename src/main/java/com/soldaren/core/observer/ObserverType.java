package com.soldaren.core.observer;

/** The events that observers attach to at ObserverCenter. */
public class ObserverType {

    public static final ObserverType OBSERVER_ACTIVITY_SINGLE_TASK = new ObserverType("OBSERVER_ACTIVITY_SINGLE_TASK");
    public static final ObserverType OBSERVER_ADMIN_HIDE_SHEET = new ObserverType("OBSERVER_ADMIN_HIDE_SHEET");
    public static final ObserverType OBSERVER_APP = new ObserverType("OBSERVER_APP");
    public static final ObserverType OBSERVER_CAILING = new ObserverType("OBSERVER_CAILING");
    public static final ObserverType OBSERVER_CHANGE_BATCH = new ObserverType("OBSERVER_CHANGE_BATCH");
    public static final ObserverType OBSERVER_CHARGE_RINGTONE_ENABLE = new ObserverType("OBSERVER_CHARGE_RINGTONE_ENABLE");
    public static final ObserverType OBSERVER_COMMENT = new ObserverType("OBSERVER_COMMENT");
    public static final ObserverType OBSERVER_CONFIG = new ObserverType("OBSERVER_CONFIG");
    public static final ObserverType OBSERVER_FEED_AD = new ObserverType("OBSERVER_FEED_AD");
    public static final ObserverType OBSERVER_LIST_AREA = new ObserverType("OBSERVER_LIST_AREA");
    public static final ObserverType OBSERVER_LIST_DATA = new ObserverType("OBSERVER_LIST_DATA");
    public static final ObserverType OBSERVER_LOGIN_GET_INFO = new ObserverType("OBSERVER_LOGIN_GET_INFO");
    public static final ObserverType OBSERVER_MY_RING_SHEET_LIST = new ObserverType("OBSERVER_MY_RING_SHEET_LIST");
    public static final ObserverType OBSERVER_PERMISSION = new ObserverType("OBSERVER_PERMISSION");
    public static final ObserverType OBSERVER_PLAY_STATUS = new ObserverType("OBSERVER_PLAY_STATUS");
    public static final ObserverType OBSERVER_REWARD_AD_VIDEO = new ObserverType("OBSERVER_REWARD_AD_VIDEO");
    public static final ObserverType OBSERVER_RING_CHANGE = new ObserverType("OBSERVER_RING_CHANGE");
    public static final ObserverType OBSERVER_RING_UPLOAD = new ObserverType("OBSERVER_RING_UPLOAD");
    public static final ObserverType OBSERVER_SCAN_MUSIC = new ObserverType("OBSERVER_SCAN_MUSIC");
    public static final ObserverType OBSERVER_SCENE = new ObserverType("OBSERVER_SCENE");
    public static final ObserverType OBSERVER_SEARCH_HOT_WORD = new ObserverType("OBSERVER_SEARCH_HOT_WORD");
    public static final ObserverType OBSERVER_SHEET_RING_LIST = new ObserverType("OBSERVER_SHEET_RING_LIST");
    public static final ObserverType OBSERVER_TOP_LIST = new ObserverType("OBSERVER_TOP_LIST");
    public static final ObserverType OBSERVER_USER_CENTER = new ObserverType("OBSERVER_USER_CENTER");
    public static final ObserverType OBSERVER_USER_RING = new ObserverType("OBSERVER_USER_RING");
    public static final ObserverType OBSERVER_VIDEO_REFRESH = new ObserverType("OBSERVER_VIDEO_REFRESH");
    public static final ObserverType OBSERVER_VIDEO_UPLOAD = new ObserverType("OBSERVER_VIDEO_UPLOAD");
    public static final ObserverType OBSERVER_VIP = new ObserverType("OBSERVER_VIP");

    private final String name;

    protected ObserverType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
