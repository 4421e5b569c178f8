// Stand-in for the Weibo SDK's utility (obfuscated name): a makes a fresh object id.
package com.sina.weibo.sdk.d;

import java.util.UUID;

public class o {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
