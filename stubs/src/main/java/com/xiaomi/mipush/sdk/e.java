// Stand-in for the Xiaomi MiPush SDK's command result (MiPushCommandMessage, obfuscated e): a the
// command, b its arguments, c the result code (0 success). The stand-in sends none.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class e {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public e(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return arguments;
    }

    public long c() {
        return resultCode;
    }
}
