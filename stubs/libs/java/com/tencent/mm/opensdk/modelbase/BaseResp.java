package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's open SDK: WeChat's answer to a request. errCode 0 means done, -1 an
 * error, -2 cancelled by the user.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
