// Stand-in for the Weibo SDK's text share object (text in g).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
}
