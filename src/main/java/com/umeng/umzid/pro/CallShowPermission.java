package com.umeng.umzid.pro;

/**
 * One permission the call show needs: its type (PermissionUtil's TYPE_*) and the page that
 * switches it on.
 */
public class CallShowPermission {
    private int type;
    private PermissionIntent intent;

    /** The page that switches it on. */
    public PermissionIntent getIntent() {
        return intent;
    }

    /** The type. */
    public int getType() {
        return type;
    }

    public void setIntent(PermissionIntent intent) {
        this.intent = intent;
    }

    public void setType(int type) {
        this.type = type;
    }
}
