package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's open SDK: a request the app sends to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
