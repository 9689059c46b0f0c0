/*
 * Checks the my-orders screen: which tab and page each type opens, the rows each page lists,
 * paging, reloads triggered by broadcasts, failed and empty loads, and the label and button for
 * each status pair. Orders of user 1001 are made with OrderShop.order, and screens are opened with
 * OrderShop.myOrders, which records them so that closeAll in tearDown can destroy them. The lists
 * load asynchronously, so every check first waits with TestShop.waitUntil and then reads rows
 * through the adapter.
 */
package com.solrinex.wk.main.tab4.allorder;

import static com.solrinex.wk.main.tab4.allorder.OrderShop.button;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.count;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.list;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.myOrders;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.order;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.row;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.state;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.Pull;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab4.allorder.adapter.ParentAdapter;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.main.tab4.allorder.fragment.Order01Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order02Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order03Fragment;
import com.solrinex.wk.main.tab4.allorder.fragment.Order04Fragment;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import shopserver.OrderApi;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    /**
     * Tab ids in pager order, so index i is the tab of page i.
     */
    private static final int[] TABS = {R.id.tv_tab0, R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};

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
    public void eachTypeOpensItsTabWithItsOrders() {
        // The orders are made oldest to newest, and the 全部 page lists them newest first.
        JSONObject toPay = order(OrderApi.TO_PAY);
        JSONObject toShip = order(OrderApi.TO_SHIP);
        JSONObject toReceive = order(OrderApi.TO_RECEIVE);
        JSONObject done = order(OrderApi.DONE);
        // type, the page it opens, then each row newest first: order, label, button (null: none)
        shows(0, Order01Fragment.class, done, "已完成", null, toReceive, "待收货", "确认收货",
                toShip, "待发货", null, toPay, "待支付", "去付款");
        shows(1, Order02Fragment.class, toPay, "待支付", "去付款");
        shows(2, Order03Fragment.class, toShip, "待发货", null);
        shows(3, Order04Fragment.class, toReceive, "待收货", "确认收货");
        // 4, awaiting review, has no page of its own: done orders are under 全部
        shows(4, Order01Fragment.class, done, "已完成", null, toReceive, "待收货", "确认收货",
                toShip, "待发货", null, toPay, "待支付", "去付款");
    }

    /**
     * The rows array holds triples of order, label and button, so rows.length / 3 is the expected
     * row count. The screen is closed at the end so the next call starts without it.
     */
    private void shows(int type, Class<? extends Fragment> page, Object... rows) {
        MyOrderActivity activity = myOrders(type);
        int current = ((ViewPager) activity.findViewById(R.id.vp_order)).getCurrentItem();
        // Type 4 has no page of its own and must land on page 0.
        assertEquals("type " + type, type == 4 ? 0 : type, current);
        String[] titles = {"全部", "待付款", "待发货", "待收货"};
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = activity.findViewById(TABS[i]);
            assertEquals(titles[i], tab.getText().toString());
            // Only the tab of the current page is selected.
            assertEquals(i == current, tab.isSelected());
        }
        ListView list = list(activity, page);
        TestShop.waitUntil(() -> count(list) == rows.length / 3);
        for (int i = 0; i < rows.length / 3; i++) {
            View row = row(list, i);
            assertEquals(((JSONObject) rows[3 * i]).getString("order_code"), text(row, R.id.tv_codeId));
            assertEquals(rows[3 * i + 1], text(row, R.id.tv_type));
            assertEquals(rows[3 * i + 2], button(row));
            // Every order is 10 goods at 3.00 plus 5.00 freight: 30.00 + 5.00 gives 35.00.
            assertEquals("¥35.00", text(row, R.id.tv_money));
            // The goods lines of an order sit in a nested list inside the row; the check reads the
            // first one.
            View goods = row((ListView) row.findViewById(R.id.parent_lv), 0);
            assertEquals("东北大米 ￥3.00 X10", text(goods, R.id.tv_goodsName) + " "
                    + text(goods, R.id.tv_goodsMoney) + " " + text(goods, R.id.tv_goodsNumber));
        }
        OrderShop.closeAll();
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        // Twelve orders waiting for payment: the first page shows 10, a pull brings the last 2,
        // and a further pull finds nothing more.
        for (int i = 0; i < 12; i++) {
            order(OrderApi.TO_PAY);
        }
        ListView list = list(myOrders(1), Order02Fragment.class);
        TestShop.waitUntil(() -> count(list) == 10);
        OrderShop.pullUp(list);
        TestShop.waitUntil(() -> count(list) == 12);
        OrderShop.pullUp(list);
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullPageIsNotTheEndButAShortOneIs() {
        // Exactly ten orders fill the first page, so a pull must still ask for a second page; only
        // when that page comes back empty is the end known.
        for (int i = 0; i < 10; i++) {
            order(OrderApi.TO_SHIP);
        }
        MyOrderActivity activity = myOrders(2);
        ListView list = list(activity, Order03Fragment.class);
        // The other pages must also have finished, each showing 暂无数据, so that their requests are
        // already in the log before asks is counted.
        TestShop.waitUntil(() -> count(list) == 10 && state(list).isEmpty()
                && "暂无数据".equals(state(list(activity, Order02Fragment.class)))
                && "暂无数据".equals(state(list(activity, Order04Fragment.class))));
        long asked = asks();
        OrderShop.pullUp(list);
        // One more request has been made, and the state line is hidden again once the empty page
        // has been handled.
        TestShop.waitUntil(() -> asks() == asked + 1 && state(list).isEmpty());
        assertEquals(10, count(list));
        // The first pull after a full page shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        OrderShop.pullUp(list);
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        // The second pull shows the toast without another request, because the short page already
        // marked the end.
        assertEquals(asked + 1, asks());
    }

    private static long asks() {
        // Reads the request log while holding the store's monitor and counts the lines that name
        // allOrderInfo.
        synchronized (TestShop.store()) {
            return TestShop.store().log.stream().filter(line -> line.contains("allOrderInfo")).count();
        }
    }

    @Test
    public void aPaidOrderReloadsTheLists() {
        JSONObject order = order(OrderApi.TO_PAY);
        MyOrderActivity activity = myOrders(0);
        TestShop.waitUntil(() -> count(list(activity, Order01Fragment.class)) == 1
                && count(list(activity, Order02Fragment.class)) == 1);
        // away to the last tab and back: the pager drops the first pages and builds them anew
        activity.findViewById(R.id.tv_tab3).performClick();
        activity.findViewById(R.id.tv_tab1).performClick();
        assertTrue(activity.findViewById(R.id.tv_tab1).isSelected());
        ListView toPay = list(activity, Order02Fragment.class);
        ListView all = list(activity, Order01Fragment.class);
        TestShop.waitUntil(() -> count(toPay) == 1 && count(all) == 1);
        // paid: PayActivity's success sends these two broadcasts
        order.put("order_status", OrderApi.TO_SHIP);
        activity.sendBroadcast(new Intent(Constants.MBroadcastReceiverPay));
        activity.sendBroadcast(new Intent(Constants.MBroadcastReceiver000));
        // After the reloads the to-pay page is empty, and 全部 still holds the one order, now
        // labelled 待发货.
        TestShop.waitUntil(() -> "暂无数据".equals(state(toPay)) && count(all) == 1
                && "待发货".equals(text(row(all, 0), R.id.tv_type)));
        // A further wait checks that no second reload adds the order twice.
        OrderShop.settle(300);
        assertEquals(1, count(all));
    }

    @Test
    public void aReloadStartsAgainAtTheFirstPage() {
        // Each status gets twelve orders: 全部 has 24 and each status page has 12, so every page has
        // a second page to load.
        for (int i = 0; i < 12; i++) {
            order(OrderApi.TO_PAY);
            order(OrderApi.TO_RECEIVE);
        }
        MyOrderActivity activity = myOrders(0);
        reloads(activity, Order01Fragment.class, Constants.MBroadcastReceiver000);
        reloads(activity, Order02Fragment.class, Constants.MBroadcastReceiverPay);
        // The to-receive tab is opened first so that its page is created before its list is looked
        // up.
        activity.findViewById(R.id.tv_tab3).performClick();
        reloads(activity, Order04Fragment.class, Constants.MBroadcastReceiver100);
    }

    /** page 2 loaded, then the page's reload broadcast: page 1 again, and page 2 can follow */
    private static void reloads(MyOrderActivity activity, Class<? extends Fragment> page, String action) {
        ListView list = list(activity, page);
        TestShop.waitUntil(() -> count(list) == 10);
        String first = text(row(list, 0), R.id.tv_codeId);
        OrderShop.pullUp(list);
        TestShop.waitUntil(() -> count(list) > 10);
        activity.sendBroadcast(new Intent(action));
        // Waits until rows are back and the state line is hidden, which means the reload has
        // ended.
        TestShop.waitUntil(() -> count(list) > 0 && state(list).isEmpty());
        assertEquals(10, count(list));
        // The first row matches the one shown before paging, so the reload started again at page
        // 1; the final pull shows that page 2 can still follow.
        assertEquals(first, text(row(list, 0), R.id.tv_codeId));
        OrderShop.pullUp(list);
        TestShop.waitUntil(() -> count(list) > 10);
    }

    @Test
    public void aRefusedOrEmptyLoadEndsTheLoadingAndThePull() {
        // A one-element array, so the server answer below can read a flag that the test flips
        // later.
        boolean[] refusing = {true};
        // Replaces the order list endpoint: while refusing is set it answers with a failure
        // carrying a message, otherwise with code "0" and an empty data array.
        TestShop.answer("product/allOrderInfo", (req, store) -> refusing[0]
                ? ShopServer.fail("message", "系统繁忙") : JSONObject.parseObject("{\"code\":\"0\",\"data\":[]}"));
        MyOrderActivity activity = myOrders(0);
        ListView all = list(activity, Order01Fragment.class);
        ListView toPay = list(activity, Order02Fragment.class);
        // Both pages show the retry line, and the server's message is toasted.
        TestShop.waitUntil(() -> "网络错误，下拉重试".equals(state(all)) && "网络错误，下拉重试".equals(state(toPay)));
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        // pulled down: refused again, then no orders; the pull's header goes either way
        View header = ((ViewGroup) toPay.getParent()).getChildAt(1);
        Pull.down((PullToRefreshLayout) toPay.getParent());
        assertEquals(View.VISIBLE, header.getVisibility());
        // Both after a refusal and after an empty answer the header goes away, so the pull ends
        // either way.
        TestShop.waitUntil(() -> "网络错误，下拉重试".equals(state(toPay)) && header.getVisibility() == View.GONE);
        refusing[0] = false;
        Pull.down((PullToRefreshLayout) toPay.getParent());
        TestShop.waitUntil(() -> "暂无数据".equals(state(toPay)) && header.getVisibility() == View.GONE);
    }

    @Test
    public void eachStatusHasItsLabelAndButton() {
        // Nine pairs of status and type codes; each must produce the label and button given at the
        // same index of expected, where "null" means the row shows no button.
        int[][] orders = {{103501, 103301}, {103501, 103302}, {103502, 103302}, {103503, 103302},
                {103504, 103301}, {103505, 103301}, {103506, 103301}, {103507, 103301}, {103508, 103301}};
        String[] expected = {"待发货 null", "待发货(含退款) null", "待收货(含退款) 确认收货", "已完成(含退款) null",
                "待支付 去付款", "已取消 null", "退款中 null", "已关闭 null", "已评价 null"};
        ArrayList<MyOrder> list = new ArrayList<>();
        for (int[] o : orders) {
            MyOrder order = new MyOrder();
            order.setOrder_status(o[0]);
            order.setOrder_type(o[1]);
            list.add(order);
        }
        MyOrderActivity activity = myOrders(0);
        // The adapter is built directly over these entities, with no server load involved.
        ParentAdapter adapter = new ParentAdapter(list, activity);
        // one row drawn again for every order, as a scrolled list reuses its rows
        View row = null;
        for (int i = 0; i < orders.length; i++) {
            // The previous row is passed in as the convertView. A label or button set for one
            // order must therefore be reset for the next, or it would show up on the wrong order.
            row = adapter.getView(i, row, new ListView(activity));
            assertEquals(expected[i], text(row, R.id.tv_type) + " " + button(row));
        }
    }
}
