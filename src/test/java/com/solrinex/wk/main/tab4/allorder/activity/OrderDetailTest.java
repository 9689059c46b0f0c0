/*
 * Tests the order detail screens reached from my orders: which screen each status opens and what
 * it shows, confirming receipt, moving on to payment, a detail destroyed before its reply arrives,
 * failed loads, and a failed confirmation. Orders come from OrderShop.order, and screens from
 * OrderShop.open and next, which record them so that closeAll in tearDown can close them. A test
 * changes an endpoint's answer with TestShop.answer or cuts it with TestShop.down. Each load is
 * waited for with TestShop.waitUntil, and fields are read through field, which looks in the
 * amounts block first.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import static com.solrinex.wk.main.tab4.allorder.OrderShop.button;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.count;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.list;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.myOrders;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.next;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.open;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.order;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.row;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.state;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab4.allorder.MyOrderActivity;
import com.solrinex.wk.main.tab4.allorder.OrderShop;
import com.solrinex.wk.main.tab4.allorder.fragment.Order01Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order04Fragment;
import com.solrinex.wk.pay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import shopserver.OrderApi;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Before
    public void setUp() {
        TestShop.fresh();
        TestShop.login("1001");
    }

    @After
    public void tearDown() {
        OrderShop.closeAll();
    }

    @Test
    public void tappingAnOrderOpensTheDetailOfItsStatus() {
        // The orders are made oldest first, so the 全部 list shows them as done, to receive, to
        // ship, to pay.
        JSONObject toPay = order(OrderApi.TO_PAY);
        JSONObject toShip = order(OrderApi.TO_SHIP);
        JSONObject toReceive = order(OrderApi.TO_RECEIVE);
        JSONObject done = order(OrderApi.DONE);
        // the done order's lines in each refund state (the shop's refund desk is not in the app)
        done.getJSONArray("lines").getJSONObject(0).put("refund_status", 103402);
        for (int status : new int[]{103401, 103403, 0}) {
            JSONObject line = (JSONObject) done.getJSONArray("lines").getJSONObject(0).clone();
            line.put("refund_status", status);
            done.getJSONArray("lines").add(line);
        }
        MyOrderActivity orders = myOrders(0);
        ListView list = list(orders, Order01Fragment.class);
        // Four rows means all four orders have loaded.
        TestShop.waitUntil(() -> count(list) == 4);

        Activity detail = detail(orders, list, 0, StartEvaluateActivity.class, done);
        assertEquals("退款成功 申请中... 拒绝退款 申请退款", refunds(detail));
        // The refund amount shown equals the goods amount of 30.00.
        assertEquals("￥30.00", field(detail, R.id.tv_refundMoney));
        detail = detail(orders, list, 1, StartReceiveActivity.class, toReceive);
        assertEquals("申请退款", refunds(detail));
        assertEquals("确定收货", field(detail, R.id.tv_goOK));
        detail = detail(orders, list, 2, StarSendGoosActivity.class, toShip);
        assertEquals("申请退款", refunds(detail));
        // Before shipping the refund amount block is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_refund_money).getVisibility());
        detail = detail(orders, list, 3, StartPaymentActivity.class, toPay);
        // In the to-pay detail the goods row hides its button block.
        assertEquals(View.GONE, goods(detail, 0).findViewById(R.id.ll_btn_xq).getVisibility());
    }

    /** taps the goods of row i of the list and checks the detail screen it opens */
    private static Activity detail(MyOrderActivity orders, ListView list, int i, Class<? extends Activity> screen,
                                   JSONObject order) {
        // The tap goes to the first goods line inside row i, not to the row itself.
        ListView goodsList = row(list, i).findViewById(R.id.parent_lv);
        goodsList.performItemClick(row(goodsList, 0), 0, 0);
        Activity detail = next(orders, screen);
        // The detail receives the order's id as its "id" extra.
        assertEquals(order.getString("id"), detail.getIntent().getStringExtra("id"));
        // The detail is loaded once its order number matches and its goods list has drawn a row.
        TestShop.waitUntil(() -> field(detail, R.id.tv_orderNumber).equals(order.getString("order_code"))
                && ((ListView) detail.findViewById(R.id.mLoadListView)).getChildCount() > 0);
        // Delivery and receiver details come from the seeded address a1.
        assertEquals("快递 王小明 13800138000 江苏省南京市玄武区中山路100号", field(detail, R.id.tv_sendType) + " "
                + field(detail, R.id.tv_takeGoodsUserName) + " " + field(detail, R.id.tv_takeGoodsUserPhone) + " "
                + field(detail, R.id.tv_takeGoodsUserAddress));
        // Goods 30.00 and freight 5.00 give a total of 35.00; with nothing deducted, 35.00 is what
        // is actually paid.
        assertEquals("￥30.00 ￥5.00 ￥35.00 ￥0.00 实际付款：￥35.00", field(detail, R.id.tv_goodsMoney) + " "
                + field(detail, R.id.tv_goodsfreight) + " " + field(detail, R.id.tv_totalPrice) + " "
                + field(detail, R.id.tv_deductible_amount) + " " + field(detail, R.id.tv_actualPayment));
        View goods = goods(detail, 0);
        assertEquals("东北大米 ￥3.00 X10", text(goods, R.id.tv_goodsName) + " "
                + text(goods, R.id.tv_goodsMoney) + " " + text(goods, R.id.tv_goodsNumber));
        return detail;
    }

    /** a field of the screen; the amounts part is searched first (goods rows share tv_goodsMoney) */
    private static String field(Activity activity, int id) {
        // The grandparent of tv_goodsfreight is the amounts block. It is searched first because
        // goods rows also contain a tv_goodsMoney; if the id is not there, the whole window is
        // searched.
        View money = (View) activity.findViewById(R.id.tv_goodsfreight).getParent().getParent();
        return text(money.findViewById(id) != null ? money : activity.getWindow().getDecorView(), id);
    }

    private static View goods(Activity detail, int i) {
        // getChildAt returns only a child that has been laid out and null otherwise, which the
        // test uses as a readiness check.
        return ((ListView) detail.findViewById(R.id.mLoadListView)).getChildAt(i);
    }

    /** the refund buttons of the goods lines */
    private static String refunds(Activity detail) {
        // Joins the refund button text of each drawn goods row, separated by spaces.
        ListView goods = detail.findViewById(R.id.mLoadListView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < goods.getChildCount(); i++) {
            out.append(i == 0 ? "" : " ").append(text(goods.getChildAt(i), R.id.tv_btn));
        }
        return out.toString();
    }

    @Test
    public void confirmingReceiptMarksItReceivedAndReloadsTheList() {
        // The list shows the newest first, so row 0 is the second order, which is the one that
        // becomes DONE below.
        JSONObject first = order(OrderApi.TO_RECEIVE);
        JSONObject second = order(OrderApi.TO_RECEIVE);
        MyOrderActivity orders = myOrders(3);
        ListView list = list(orders, Order04Fragment.class);
        TestShop.waitUntil(() -> count(list) == 2);
        View row = row(list, 0);
        assertEquals("确认收货", button(row));
        row.findViewById(R.id.tv_pay_right).performClick();
        StartReceiveActivity receive = next(orders, StartReceiveActivity.class);
        TextView ok = receive.findViewById(R.id.tv_goOK);
        // The button gets its text only after the detail has loaded, so it is not clicked earlier.
        TestShop.waitUntil(() -> "确定收货".equals(ok.getText().toString()));
        ok.performClick();
        TestShop.waitUntil(() -> "已收货".equals(ok.getText().toString()));
        assertEquals("已收货", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderApi.DONE, second.getIntValue("order_status"));
        // the list reloads once: only the other order is left
        TestShop.waitUntil(() -> count(list) == 1 && state(list).isEmpty());
        OrderShop.settle(500);
        assertEquals(1, count(list));
        assertEquals(first.getString("order_code"), text(row(list, 0), R.id.tv_codeId));
    }

    @Test
    public void payingFromTheDetailOpensThePaymentScreenWithTheOrdersAmounts() {
        JSONObject order = order(OrderApi.TO_PAY);
        MyOrderActivity orders = myOrders(1);
        // The class is named in full, since only the 01 and 04 fragments are imported.
        ListView list = list(orders, com.solrinex.wk.main.tab4.allorder.fragment.Order02Fragment.class);
        TestShop.waitUntil(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.tv_pay_right).performClick();
        StartPaymentActivity detail = next(orders, StartPaymentActivity.class);
        TestShop.waitUntil(() -> field(detail, R.id.tv_orderNumber).equals(order.getString("order_code")));
        detail.findViewById(R.id.tv_goPay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // "money" is the goods amount, "shiji" what is paid
        assertEquals(order.getString("id") + " " + order.getString("order_code") + " 30.00 0.00 35.00",
                pay.getStringExtra("orderId") + " " + pay.getStringExtra("orderCode") + " "
                        + pay.getStringExtra("money") + " " + pay.getStringExtra("deductibleAmount") + " "
                        + pay.getStringExtra("shiji"));
        // The detail finishes once it has handed over to payment.
        assertTrue(detail.isFinishing());
    }

    // ---- a screen left early, failed loads, failed confirmation ----

    private static final List<Class<? extends Activity>> DETAILS = Arrays.<Class<? extends Activity>>asList(
            StarSendGoosActivity.class, StartReceiveActivity.class, StartEvaluateActivity.class,
            StartPaymentActivity.class);

    @Test
    public void aDetailLeftBeforeItsReplyLeavesTheNextDetailToItsOwnOrder() {
        // Both orders are waiting to be shipped, so all four detail screens can load either one.
        JSONObject left = order(OrderApi.TO_SHIP);
        JSONObject next = order(OrderApi.TO_SHIP);
        // the left order's reply waits until its screen is gone
        Semaphore gate = new Semaphore(0);
        TestShop.answer("product/orderStatusInfo", (req, store) -> {
            JSONObject order = store.find("orders", "id", req.param("orderId"));
            try {
                gate.tryAcquire(order == left ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            JSONObject data = new JSONObject();
            data.put("orderInfo", order);
            data.put("productInfo", order.get("lines"));
            return ShopServer.ok(data);
        });
        for (Class<? extends Activity> screen : DETAILS) {
            // Splitting the joined log on the endpoint name gives one part more than its
            // occurrences, so the number grows when a new request is logged.
            int asked = TestShop.store().log.toString().split("orderStatusInfo").length;
            // The detail for the left order is built and destroyed at once, while its reply is
            // still held back.
            Robolectric.buildActivity(screen, new Intent().putExtra("id", left.getString("id")))
                    .setup().pause().stop().destroy();
            // The release lets the held reply go out after its screen has gone; the settle then
            // gives it time to arrive.
            gate.release();
            TestShop.waitUntil(() -> TestShop.store().log.toString().split("orderStatusInfo").length > asked);
            OrderShop.settle(200);
            Activity detail = open(screen, new Intent().putExtra("id", next.getString("id")));
            TestShop.waitUntil(() -> goods(detail, 0) != null);
            // The next detail must show its own order number, not the late reply of the screen
            // that was left.
            assertEquals(screen.getSimpleName(), next.getString("order_code"), field(detail, R.id.tv_orderNumber));
        }
    }

    @Test
    public void aFailedLoadClosesTheLoaderAndSaysWhy() {
        // Three rounds over every detail screen: the id "0" that the store lacks, then an ok reply
        // with null data, then the endpoint cut off.
        String id = order(OrderApi.TO_PAY).getString("id");
        // an order the server no longer has, a reply without its data, the server down
        for (Class<? extends Activity> screen : DETAILS) {
            loadFails(screen, "0", "订单不存在");
        }
        TestShop.answer("product/orderStatusInfo", (req, store) -> ShopServer.ok(null));
        for (Class<? extends Activity> screen : DETAILS) {
            loadFails(screen, id, "加载失败，请重试");
        }
        TestShop.down("product/orderStatusInfo");
        for (Class<? extends Activity> screen : DETAILS) {
            loadFails(screen, id, "加载失败，请重试");
        }
    }

    /** opens a detail whose load fails: the loader closes, the message shows, there is nothing to pay */
    private static void loadFails(Class<? extends Activity> screen, String id, String message) {
        // Toasts are cleared first so that a message from an earlier round cannot satisfy the
        // wait.
        ShadowToast.reset();
        Activity detail = open(screen, new Intent().putExtra("id", id));
        // The dialog shown right after opening is the loading dialog, which must close when the
        // load fails.
        Dialog loader = ShadowDialog.getLatestDialog();
        TestShop.waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !loader.isShowing());
        if (detail instanceof StartPaymentActivity) {
            detail.findViewById(R.id.tv_goPay).performClick();
            // With nothing loaded, tapping pay starts no screen.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void aFailedReceiptConfirmationClosesTheLoaderAndKeepsTheButton() {
        JSONObject order = order(OrderApi.TO_RECEIVE);
        StartReceiveActivity receive = open(StartReceiveActivity.class,
                new Intent().putExtra("id", order.getString("id")));
        TextView ok = receive.findViewById(R.id.tv_goOK);
        // Waits until the detail has loaded and the button shows its text.
        TestShop.waitUntil(() -> "确定收货".equals(ok.getText().toString()));
        Dialog loader = ShadowDialog.getLatestDialog();
        order.put("order_status", OrderApi.DONE); // received meanwhile on another phone
        ok.performClick();
        // The server refuses because the order is no longer waiting for receipt; the loader closes
        // and the message is toasted.
        TestShop.waitUntil(() -> "订单不是待收货状态".equals(ShadowToast.getTextOfLatestToast()) && !loader.isShowing());
        TestShop.down("product/confirmReceipt");
        ok.performClick();
        TestShop.waitUntil(() -> "确定收货失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && !loader.isShowing());
        // After both failures the button keeps its text, so receipt can be confirmed again.
        assertEquals("确定收货", ok.getText().toString());
    }
}
