// Stand-in for the Weibo SDK's single-object message (obfuscated name): the object in a.
package com.sina.weibo.sdk.api;

public class f {
    public BaseMediaObject a;
}
