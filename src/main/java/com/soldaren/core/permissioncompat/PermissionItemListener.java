package com.soldaren.core.permissioncompat;

import com.umeng.umzid.pro.CallShowPermission;

/** Told which permission of the fix page the user wants to switch on. */
public interface PermissionItemListener {
    void requestPermissionItem(CallShowPermission item);
}
