package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's SDK payment entry (com.alipay.sdk.app.PayTask), which no registry here
 * serves. A billing service: this stand-in never pays. payV2 always answers as a payment the user
 * left unpaid (resultStatus "6001", not the "9000" of a paid order). Only test code may turn it
 * to paid (for example a Robolectric shadow in src/test).
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order described by orderInfo. Answers the keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
