package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for WeChat's open SDK. WeChat is not installed on this device: isWXAppInstalled() and
 * isWXAppSupportAPI() are false and sendReq() sends nothing, so the app's own "install WeChat"
 * branches run. handleIntent() reads a WeChat answer from the extras of the intent WeChat would
 * start (EXTRA_COMMAND_TYPE and EXTRA_ERR_CODE, as this stand-in names them).
 */
public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                BaseResp resp = type == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp() : new BaseResp() {
                    @Override
                    public int getType() {
                        return 0;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
