// Stand-in for the WeChat SDK's factory: hands out an interface that reports the app as absent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i("WXStandIn", "WeChat not installed; request " + req.transaction + " not sent");
                return false;
            }
        };
    }
}
