package com.umeng.umzid.pro;

/**
 * One row of the call show settings: whose calls (a phone number, or "globalphone" for every
 * caller), on which SIM (0, 1 or 2 for both), the video file and the view class that shows it,
 * and whether the call show is on.
 */
public class CallShowInfo {
    public String phone;
    public int sim;
    public String path;
    public String target;
    public boolean enabled;

    /** Whether the call show is on. */
    public boolean isEnabled() {
        return enabled;
    }
}
