// Stand-in for the WeChat SDK's share message: a title, a thumbnail and the shared object.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public Bitmap thumb;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
