// Stand-in for the WeChat SDK's app interface: the WeChat app is not installed, so nothing is sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
