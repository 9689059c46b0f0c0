/*
 * Makes payV2 split the order string into URL-decoded key/value pairs and read out_trade_no and
 * total_amount from the biz_content JSON. It posts them as a form to notify_url, then returns a
 * result map with resultStatus and the same out_trade_no.
 */
package com.solrinex.wk.pay;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The tests' paid switch (@Config(shadows = PaidAlipay.class)): Alipay pays the order. As Alipay
 * does, it reads the order-info string, reports the payment to the shop server's notify_url, and
 * answers the app resultStatus 9000.
 */
@Implements(PayTask.class)
public class PaidAlipay {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
        Map<String, String> info = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            // The limit of 2 keeps any '=' inside a value; decoding turns biz_content back into
            // plain JSON.
            String[] kv = pair.split("=", 2);
            info.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        com.alibaba.fastjson.JSONObject biz = com.alibaba.fastjson.JSON.parseObject(info.get("biz_content"));
        // System.nanoTime is appended to trade_no so each notified payment gets its own number.
        String form = "out_trade_no=" + biz.getString("out_trade_no") + "&trade_no=2099" + System.nanoTime()
                + "&trade_status=TRADE_SUCCESS&total_amount=" + URLEncoder.encode(biz.getString("total_amount"), "UTF-8");
        HttpURLConnection notify = (HttpURLConnection) new URL(info.get("notify_url")).openConnection();
        notify.setDoOutput(true);
        notify.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = notify.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response sends the request and waits until the server has handled it, so
        // the order is paid before the app gets the result.
        notify.getInputStream().close();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "{\"out_trade_no\":\"" + biz.getString("out_trade_no") + "\"}");
        return result;
    }
}
