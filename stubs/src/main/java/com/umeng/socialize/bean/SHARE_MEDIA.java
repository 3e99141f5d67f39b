// Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central): the platforms.
package com.umeng.socialize.bean;

/** The social platforms the app signs in with or shares to. */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    RENREN
}
