/*
 * Runs PayActivity, the payment screen, against the shop server from TestShop. Each test saves one
 * order in @Before and opens the screen with the extras that OrderApi.payment builds for it, then
 * drives the Alipay or WeChat path. Shadows decide what the payment SDKs do: without any, Alipay
 * leaves the order unpaid and WeChat counts as missing. PaidAlipay completes the payment, and
 * WeChatInstalled records what is sent. WeChat replies are delivered by starting
 * WXPayEntryActivity with an error code, and status reads the saved order to see what the server
 * now holds.
 */
package com.solrinex.wk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.OrderApi;
import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Saved fresh before every test; status and the WeChat checks look it up again in the store by
     * its id.
     */
    private JSONObject order;

    /** an order to pay, saved as the confirm-order screen saves it: 10 x 五常大米 at 3.10, freight 10 */
    @Before
    public void order() {
        Store store = TestShop.fresh();
        TestShop.login("1001");
        JSONArray lines = new JSONArray();
        // One line of 10 units of g2 at 3.10 plus freight 10 gives 31.00 + 10.00 = 41.00 to pay.
        lines.add(OrderApi.line(store, store.find("goods", "id", "g2"), 10, 3.10));
        order = OrderApi.newOrder(store, "1001", store.find("addresses", "id", "a1"), lines, 10);
    }

    /** the pay screen as the confirm-order screen starts it */
    private PayActivity open() {
        return start().get();
    }

    /**
     * Returns the controller rather than the activity so a test can drive the lifecycle, as
     * weChatOrderAfterPause does with pause.
     */
    private ActivityController<PayActivity> start() {
        JSONObject data = OrderApi.payment(order);
        // The extras come from OrderApi.payment, so the amounts on screen are the server's own;
        // shiji carries actualPayment.
        Intent intent = new Intent().putExtra("orderId", data.getString("id"))
                .putExtra("orderCode", data.getString("orderCode")).putExtra("money", data.getString("money"))
                .putExtra("deductibleAmount", data.getString("deductibleAmount"))
                .putExtra("shiji", data.getString("actualPayment"));
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** the screen asks the server for the result 100 ms after the payment: the clock moves on while waiting */
    private static void waitTicking(Callable<Boolean> condition) {
        TestShop.waitUntil(() -> {
            // Each poll moves the main looper clock 100 ms, so the screen's delayed result query
            // runs while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private int status() {
        return TestShop.store().find("orders", "id", order.getString("id")).getIntValue("order_status");
    }

    @Test
    public void alipayLeftUnpaid() {
        final PayActivity pay = open();
        assertEquals(order.getString("order_code"), text(pay, R.id.tv_orderCode));
        // With nothing deductible, the needed and actual amounts match: 41.00 - 0.00 = 41.00.
        assertEquals("41.00元 0.00元 41.00元", text(pay, R.id.tv_xzf) + " " + text(pay, R.id.tv_dk) + " " + text(pay, R.id.tv_sj));
        // tv_rrb fills asynchronously, so it is polled for rather than read at once.
        TestShop.waitUntil(() -> text(pay, R.id.tv_rrb).equals("88.50元"));
        // Alipay is the default choice; its stand-in never pays
        pay.findViewById(R.id.ll_pay).performClick();
        TestShop.waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(OrderApi.TO_PAY, status());
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void alipayPaid() {
        final PayActivity pay = open();
        pay.findViewById(R.id.ll_pay).performClick();
        waitTicking(() -> pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderApi.TO_SHIP, status());
        List<String> sent = new ArrayList<>();
        // Both the Pay broadcast and MBroadcastReceiver000 must have been sent; if not, the
        // message lists every action seen.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        assertTrue(sent.toString(), sent.contains("Pay") && sent.contains(Constants.MBroadcastReceiver000));
    }

    @Test
    public void weChatNotInstalled() {
        PayActivity pay = open();
        // ll_type1 switches the choice to WeChat; the icon checks below confirm the switch before
        // paying.
        pay.findViewById(R.id.ll_type1).performClick();
        // the orange dot marks the chosen way
        assertEquals(R.mipmap.pay_n, shadowOf(((ImageView) pay.findViewById(R.id.iv_wx)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.pay_p, shadowOf(((ImageView) pay.findViewById(R.id.iv_zfb)).getDrawable()).getCreatedFromResId());
        pay.findViewById(R.id.ll_pay).performClick();
        // Without the WeChatInstalled shadow the screen toasts instead of sending an order.
        assertEquals("请检查并安装微信最新版本", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat starts its callback screen; the code reaches the open pay screen */
    private static void weChatAnswers(int errCode) {
        // Starting the callback screen with an error code is how each reply arrives; the open pay
        // screen is expected to react to it.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)).setup();
    }

    @Test
    public void weChatResultRelay() {
        final PayActivity pay = open();
        pay.findViewById(R.id.ll_type1).performClick();
        // Codes -2 and -1 each give their own toast and leave the screen open; 0 is the paid case
        // below.
        weChatAnswers(-2);
        TestShop.waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        weChatAnswers(-1);
        TestShop.waitUntil(() -> "支付异常".equals(ShadowToast.getTextOfLatestToast()));
        // paid: the screen asks the server, which holds the order as paid (as WeChat's notification leaves it)
        TestShop.store().find("orders", "id", order.getString("id")).put("order_status", OrderApi.TO_SHIP);
        weChatAnswers(0);
        waitTicking(() -> pay.isFinishing());
        assertEquals("交易成功", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat installed: it receives what it is handed */
    @Implements(WXAPIFactory.class)
    public static class WeChatInstalled {
        /**
         * Static and shared by every IWXAPI this shadow creates, so the test clears it first and
         * then reads what any screen sent.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            return new IWXAPI() {
                public boolean registerApp(String id) {
                    return true;
                }

                public boolean isWXAppInstalled() {
                    return true;
                }

                public boolean isWXAppSupportAPI() {
                    return true;
                }

                // Records the request and reports success, since ArrayList.add always returns
                // true.
                public boolean sendReq(BaseReq req) {
                    return sent.add(req);
                }

                // Returns false: callbacks never come through this object, and the tests deliver
                // them by starting WXPayEntryActivity.
                public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                    return false;
                }
            };
        }
    }

    /** the screen pauses while the WeChat order is on its way: the order still reaches WeChat */
    @Test
    @Config(shadows = WeChatInstalled.class)
    public void weChatOrderAfterPause() {
        WeChatInstalled.sent.clear();
        ActivityController<PayActivity> controller = start();
        controller.get().findViewById(R.id.ll_type1).performClick();
        controller.get().findViewById(R.id.ll_pay).performClick();
        // Pausing right after the tap checks that the pending order request still ends in a PayReq
        // sent to WeChat.
        controller.pause();
        TestShop.waitUntil(() -> !WeChatInstalled.sent.isEmpty());
        // The prepay_id the server saved for this order must be the one in the first PayReq sent.
        assertEquals(TestShop.store().find("orders", "id", order.getString("id")).getString("prepay_id"), ((PayReq) WeChatInstalled.sent.get(0)).prepayId);
    }
}
