package com.umeng.umzid.pro;

/**
 * One permission the call show needs: its type (PermissionUtil's TYPE_*) and the page that
 * switches it on.
 */
public class ek0 {
    private int type;
    private dk0 intent;

    /** The page that switches it on. */
    public dk0 h() {
        return intent;
    }

    /** The type. */
    public int k() {
        return type;
    }

    public void q(dk0 intent) {
        this.intent = intent;
    }

    public void t(int type) {
        this.type = type;
    }
}
