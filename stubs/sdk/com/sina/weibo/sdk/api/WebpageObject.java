// Stand-in for the Weibo SDK's web page share object: a url, c id, d title, e description, a thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
    public String a;
    public String c;
    public String d;
    public String e;
    public Bitmap thumb;

    public void a(Bitmap bitmap) {
        thumb = bitmap;
    }
}
