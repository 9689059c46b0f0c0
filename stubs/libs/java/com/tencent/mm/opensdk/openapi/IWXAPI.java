package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), whose served versions lack members the
 * app calls. A billing and sign-in service: WeChat is not installed here (see WXAPIFactory).
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** hands a request to WeChat; false when it could not be sent */
    boolean sendReq(BaseReq req);

    /** reads WeChat's answer from the intent WeChat started and passes it to the handler */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
