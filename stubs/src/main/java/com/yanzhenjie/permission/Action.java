// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): the result callback.
package com.yanzhenjie.permission;

/** Receives the result of a request: the granted or the denied permissions. */
public interface Action<T> {
    void onAction(T data);
}
