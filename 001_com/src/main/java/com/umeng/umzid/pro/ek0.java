package com.umeng.umzid.pro;

/**
 * One permission the call show needs: its type (PermissionUtil's TYPE_*) and the page that
 * switches it on.
 */
public class ek0 {
    private int type;
    private PermissionIntent intent;

    /** The page that switches it on. */
    public PermissionIntent h() {
        return intent;
    }

    /** The type. */
    public int k() {
        return type;
    }

    public void q(PermissionIntent intent) {
        this.intent = intent;
    }

    public void t(int type) {
        this.type = type;
    }
}
