/*
 * Mutable holder pairing a permission key with its description and an enabled flag; key and
 * description are fixed at construction, while setEnabled lets callers update the flag later.
 */
package com.soldaren.ringtone.permission;

public class PermissionItem {
    private boolean enabled;
    private String key;
    private String description;

    public PermissionItem(boolean enabled, String key, String description) {
        this.enabled = enabled;
        this.key = key;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean open) {
        this.enabled = open;
    }
}
