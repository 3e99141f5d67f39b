// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): a runtime permission request.
package com.yanzhenjie.permission.runtime;

import com.yanzhenjie.permission.Action;

import java.util.List;

/** A request for runtime permissions: its callbacks, then start(). */
public interface PermissionRequest {
    PermissionRequest onGranted(Action<List<String>> granted);

    PermissionRequest onDenied(Action<List<String>> denied);

    void start();
}
