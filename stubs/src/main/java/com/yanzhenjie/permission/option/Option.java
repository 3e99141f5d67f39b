// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): what a request is about.
package com.yanzhenjie.permission.option;

import com.yanzhenjie.permission.runtime.option.RuntimeOption;

/** The kinds of request; only runtime permissions are used. */
public interface Option {
    RuntimeOption runtime();
}
