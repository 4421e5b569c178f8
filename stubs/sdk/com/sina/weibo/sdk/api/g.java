// Stand-in for the Weibo SDK's multi-object message (obfuscated name): text in a, media in c.
package com.sina.weibo.sdk.api;

public class g {
    public TextObject a;
    public BaseMediaObject c;
}
