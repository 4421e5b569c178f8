// Stand-in for the Weibo SDK's shared media base: the default text (g) common to text and web page objects.
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
    public String g;
}
