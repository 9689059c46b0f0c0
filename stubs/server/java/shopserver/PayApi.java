package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shop server stand-in: payments (alipay/..., weChat/...) of the orders to pay (OrderApi.TO_PAY).
 * <ul>
 * <li>alipay/mobilePay: the order-info string the app hands to Alipay's PayTask.payV2 (the order
 * code as out_trade_no, the amount to pay, and the notify_url Alipay reports the payment to).</li>
 * <li>alipay/notify: what a real shop server learns from Alipay's notification (out_trade_no,
 * trade_no, trade_status, total_amount): the order is paid, 103504 -> 103501. Alipay itself can't
 * be had here and the app's Alipay stand-in never pays, so only the tests' paid switch (a shadow
 * of PayTask in src/test that plays Alipay) calls this path.</li>
 * <li>alipay/returnStatus: whether the state holds the order as paid (code "0"), else the message
 * under "message".</li>
 * <li>weChat/appPay: the fields of WeChat's PayReq for the order (a prepay id, signed); errors under
 * "return_code". weChat/app/wxpay/returnStatus: resp_code "000000" and result_msg "SUCCESS" when
 * the order is paid, "NOTPAY" while it is not.</li>
 * </ul>
 */
public class PayApi {
    /** the shop's merchant number and signing key at WeChat, as this stand-in names them */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_MCH_ID = "1230000109";
    static final String WX_KEY = "stand-in-wechat-key";

    static void register(final ShopServer server) {
        server.route("alipay/mobilePay", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = orderToPay(req, store);
                if (order == null) {
                    return ShopServer.fail("订单不存在或已支付");
                }
                JSONObject biz = new JSONObject(true);
                biz.put("out_trade_no", order.getString("order_code"));
                biz.put("total_amount", order.getString("orderJs"));
                biz.put("subject", "订单" + order.getString("order_code"));
                biz.put("product_code", "QUICK_MSECURITY_PAY");
                String info = "app_id=" + encode("stand-in-alipay-app")
                        + "&biz_content=" + encode(biz.toJSONString())
                        + "&charset=utf-8&method=alipay.trade.app.pay"
                        + "&notify_url=" + encode(server.address() + ShopServer.API + "alipay/notify")
                        + "&timestamp=" + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        + "&version=1.0";
                return ShopServer.ok(info);
            }
        });
        server.route("alipay/notify", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = store.find("orders", "order_code", req.param("out_trade_no"));
                if (order == null) {
                    return ShopServer.fail("订单不存在");
                }
                String status = req.param("trade_status", "");
                if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) {
                    return ShopServer.ok("success");
                }
                if (!order.getString("orderJs").equals(GoodsApi.money(Double.parseDouble(req.param("total_amount", "0"))))) {
                    return ShopServer.fail("金额不符");
                }
                if (order.getIntValue("order_status") == OrderApi.TO_PAY) {
                    order.put("order_status", OrderApi.TO_SHIP);
                    order.put("payWay", "支付宝");
                    order.put("tradeNo", req.param("trade_no", ""));
                    order.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                return ShopServer.ok("success");
            }
        });
        server.route("alipay/returnStatus", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = store.find("orders", "id", req.param("orderId"));
                if (order == null) {
                    return ShopServer.fail("message", "订单不存在");
                }
                if (order.getIntValue("order_status") == OrderApi.TO_PAY) {
                    return ShopServer.fail("message", "订单未支付");
                }
                return ShopServer.ok(null);
            }
        });
        server.route("weChat/appPay", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = orderToPay(req, store);
                if (order == null) {
                    return ShopServer.fail("return_code", "订单不存在或已支付");
                }
                String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getString("id");
                order.put("prepay_id", prepayId);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                JSONObject data = new JSONObject(true);
                data.put("nonce_str", nonce);
                data.put("package_value", "Sign=WXPay");
                data.put("mch_id", WX_MCH_ID);
                data.put("prepay_id", prepayId);
                data.put("time_stamp", time);
                data.put("sign", MD5Util.md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                        + WX_MCH_ID + "&prepayid=" + prepayId + "&timestamp=" + time + "&key=" + WX_KEY).toUpperCase(Locale.US));
                return ShopServer.ok(data);
            }
        });
        server.route("weChat/app/wxpay/returnStatus", new Api() {
            @Override
            public JSONObject handle(Req req, Store store) {
                JSONObject order = store.find("orders", "id", req.param("orderId"));
                JSONObject reply = new JSONObject(true);
                if (order == null) {
                    reply.put("resp_code", "100001");
                    reply.put("result_msg", "订单不存在");
                } else {
                    reply.put("resp_code", "000000");
                    reply.put("result_msg", order.getIntValue("order_status") == OrderApi.TO_PAY ? "NOTPAY" : "SUCCESS");
                }
                return reply;
            }
        });
    }

    /** the order of the body's orderId, when it is the body's user's and still to pay; else null */
    private static JSONObject orderToPay(Req req, Store store) {
        JSONObject body = req.body();
        JSONObject order = store.find("orders", "id", body.getString("orderId"));
        if (order == null || !order.getString("cmUserId").equals(body.getString("cmUserId"))
                || order.getIntValue("order_status") != OrderApi.TO_PAY) {
            return null;
        }
        return order;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
