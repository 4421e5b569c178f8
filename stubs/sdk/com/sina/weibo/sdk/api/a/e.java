// Stand-in for the Weibo SDK's single-message request (obfuscated name): transaction a, message b.
package com.sina.weibo.sdk.api.a;

public class e {
    public String a;
    public com.sina.weibo.sdk.api.f b;
}
