package com.umeng.umzid.pro;

import android.content.Context;

import com.soldaren.util.NetworkStateUtil;

/** The news library's network check under its short name: p = a network is connected. */
public class nn {

    public static boolean p(Context context) {
        return NetworkStateUtil.isNetworkAvailable();
    }
}
