/*
 * Holds one permission row: a key, a display description and a granted flag. The flag is the only
 * mutable field, and PermissionManager rewrites it on each refresh.
 */
package com.soldaren.ui.video.permission;

public class PermissionItem {
    private boolean granted;
    private String key;
    private String description;

    public PermissionItem(boolean granted, String key, String description) {
        this.granted = granted;
        this.key = key;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
