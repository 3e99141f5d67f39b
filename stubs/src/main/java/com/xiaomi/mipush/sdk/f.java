// Stand-in for the Xiaomi MiPush SDK's push message (MiPushMessage, obfuscated f): c content,
// j title, e topic, d alias.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class f implements Serializable {
    private final String content;
    private final String title;
    private final String topic;
    private final String alias;

    public f(String content, String title, String topic, String alias) {
        this.content = content;
        this.title = title;
        this.topic = topic;
        this.alias = alias;
    }

    public String c() {
        return content;
    }

    public String j() {
        return title;
    }

    public String e() {
        return topic;
    }

    public String d() {
        return alias;
    }
}
