// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): runtime permission options.
package com.yanzhenjie.permission.runtime.option;

import com.yanzhenjie.permission.runtime.PermissionRequest;

/** Names the runtime permissions of a request. */
public interface RuntimeOption {
    PermissionRequest permission(String... permissions);

    PermissionRequest permission(String[]... groups);
}
