/*
 * Receives the WeChat SDK's result when a payment ends, passes pay results on as a broadcast and
 * closes at once without showing anything. Both onCreate and onNewIntent hand the launching intent
 * to the SDK, which then calls back onResp.
 */
package com.solrinex.wk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：微信支付结束后打开本页，把结果码用 "com.rrb.pay" 广播（int "code"）交给结算支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // An intent the SDK cannot handle leaves nothing to wait for, so the page closes instead
        // of staying open and empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("微信支付", "onResp: " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //0 成功，-1 错误，-2 用户取消
            Intent intent = new Intent("com.rrb.pay");
            intent.putExtra("code", resp.errCode);
            sendBroadcast(intent);
        }
        // Closes after any response type, not only after pay results.
        finish();
    }
}
