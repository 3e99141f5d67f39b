// Stand-in for the Xiaomi MiPush SDK's command names (obfuscated d): d subscribe to a topic,
// e unsubscribe from it.
package com.xiaomi.mipush.sdk;

public class d {
    public static final String d = "subscribe-topic";
    public static final String e = "unsubscibe-topic";
}
