// Stand-in for the Weibo SDK's multi-message request (obfuscated name): transaction a, message b.
package com.sina.weibo.sdk.api.a;

public class f {
    public String a;
    public com.sina.weibo.sdk.api.g b;
}
