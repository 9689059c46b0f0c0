/*
 * Robolectric tests that drive cart checkout from end to end, with the store returned by TestShop
 * as the data source. Before each test, the store is reset and user 1001 is logged in. Helpers put
 * goods into the cart through the goods detail screen, collect that user's cart line ids from the
 * store, and open the confirm screen with those ids the way the cart tab does. The first test
 * follows the totals, the rows, a change of address through the address list's result, the placed
 * order and the hand-off to the pay screen. The second test checks what happens with no address
 * and with cart lines that have gone.
 */
package com.solrinex.wk.main.tab3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.main.tab4.address.AddressAllActivity;
import com.solrinex.wk.pay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderCartActivityTest {

    /**
     * Runs before every test. The address named 王小明 that the tests wait for is not added anywhere
     * in this file, so it has to come with the state that fresh sets up.
     */
    @Before
    public void seed() {
        TestShop.fresh();
        TestShop.login("1001");
    }

    /**
     * The cast throws if the id is not a TextView, so only pass ids of text views.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** goods detail -> 加入购物车 -> confirm the first batch size */
    private static void addToCart(String goodsId, int lines) {
        // The detail screen is told which goods to show through the goods_id extra.
        CommodityXQActivity detail = Robolectric.buildActivity(CommodityXQActivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        // Waits until the goods name is filled in, which means the detail screen has loaded,
        // before add-to-cart is tapped.
        TestShop.waitUntil(() -> !text(detail, R.id.tv_goodsName).isEmpty());
        detail.findViewById(R.id.tv_addCart).performClick();
        // Confirms the batch dialog that add-to-cart opened, keeping its first batch size.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        // lines is the total number of cart lines expected after this call, not the number this
        // call adds. So a second call passes 2.
        TestShop.waitUntil(() -> TestShop.store().list("cart").size() == lines);
    }

    /** as the cart tab starts it: type 1 and the chosen cart line ids */
    private static ConfirmOrderCartActivity open(ArrayList<String> cartIds) {
        Intent start = new Intent().putExtra("type", 1).putStringArrayListExtra("cartIdList", cartIds);
        return Robolectric.buildActivity(ConfirmOrderCartActivity.class, start).setup().get();
    }

    private static ArrayList<String> cartIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // Only lines whose merchantId is 1001, the logged-in user, are collected, in the order
        // findAll returns them.
        for (JSONObject line : TestShop.store().findAll("cart", "merchantId", "1001")) {
            ids.add(line.getString("id"));
        }
        return ids;
    }

    @Test
    public void checkoutOfTwoCartLines() {
        // Each call adds one line, so the expected cart sizes are 1 and then 2.
        addToCart("g2", 1);
        addToCart("g13", 2);
        // Adds a second address for user 1001 straight into the store. This is why the address
        // list below holds two entries.
        TestShop.store().list("addresses").add(JSON.parseObject("{\"id\":\"a2\",\"cmUserId\":\"1001\",\"province\":\"江苏省\","
                + "\"city\":\"苏州市\",\"town\":\"姑苏区\",\"address\":\"人民路8号\",\"shipName\":\"李四\","
                + "\"shipTel\":\"13912345678\",\"shipSex\":100202,\"isDefault\":100902}"));
        ConfirmOrderCartActivity confirm = open(cartIds());
        // 10 x 3.10 + 5 x 60.00, one freight of 10.00 for both
        TestShop.waitUntil(() -> "总计￥：341.00".equals(text(confirm, R.id.tv_total)));
        assertEquals("￥：331.00 ￥：10.00", text(confirm, R.id.tv_goodsMoney) + " " + text(confirm, R.id.tv_goodsfreight));
        ListView rows = confirm.findViewById(R.id.mLoadListView);
        // The adapter is set asynchronously, so the test waits for it to exist and to hold both
        // lines.
        TestShop.waitUntil(() -> rows.getAdapter() != null && rows.getCount() == 2);
        // Position 1 is the second cart line, the oil. That matches the second entry of the order
        // lines checked further down.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("花生油 ￥60.00 X5", ((TextView) row.findViewById(R.id.iv_CommodityName)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_priceNew)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_priceNumber)).getText());
        // The default address loads separately from the totals, so it needs its own wait.
        TestShop.waitUntil(() -> "王小明".equals(text(confirm, R.id.tv_addressName)));

        // another address, picked from the address list
        confirm.findViewById(R.id.ll_Address_p).performClick();
        // This intent is kept because the result has to be delivered against it.
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        ActivityController<AddressAllActivity> addresses = Robolectric.buildActivity(AddressAllActivity.class, pick).setup();
        ListView list = addresses.get().findViewById(R.id.mLoadListView);
        TestShop.waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        // Position 1 is the entry whose result shows 李四 below, which is the address added above.
        list.performItemClick(null, 1, 1);
        // Robolectric does not pass results between separately built activities. The address
        // screen's result code and intent are therefore handed back to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(addresses.get()).getResultCode(), shadowOf(addresses.get()).getResultIntent());
        addresses.destroy();
        // The address line shows the city and the street, but not the province or the town.
        assertEquals("李四 苏州市人民路8号", text(confirm, R.id.tv_addressName) + " " + text(confirm, R.id.tv_address));

        confirm.findViewById(R.id.tv_goPay).performClick();
        // The confirm screen finishing is the sign that the order has been placed.
        TestShop.waitUntil(() -> confirm.isFinishing());
        // Takes the first order in the store's orders list.
        JSONObject order = TestShop.store().list("orders").getJSONObject(0);
        JSONArray lines = order.getJSONArray("lines");
        assertEquals("李四 341.00 五常大米x10 花生油x5", order.getString("addr_name") + " " + order.getString("money") + " "
                + lines.getJSONObject(0).getString("product_name") + "x" + lines.getJSONObject(0).getString("product_nums") + " "
                + lines.getJSONObject(1).getString("product_name") + "x" + lines.getJSONObject(1).getString("product_nums"));
        // Ordering removes the user's ordered lines from the cart.
        assertTrue(TestShop.store().findAll("cart", "merchantId", "1001").isEmpty());

        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.getString("id"), next.getStringExtra("orderId"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        // The pay screen shows the order code and then three amounts in this order: 341.00, 0.00
        // and 341.00.
        assertEquals(order.getString("order_code") + " 341.00元 0.00元 341.00元", text(pay, R.id.tv_orderCode) + " "
                + text(pay, R.id.tv_xzf) + " " + text(pay, R.id.tv_dk) + " " + text(pay, R.id.tv_sj));
    }

    /** an address deleted since: no address, nothing is ordered; lines no longer in the cart: no summary */
    @Test
    public void checkoutRefusals() {
        // A single cart line is written straight to the store, with number 10 of goods g1, so no
        // detail screen is needed.
        TestShop.store().list("cart").add(JSON.parseObject("{\"id\":\"c1\",\"merchantId\":\"1001\",\"productId\":\"g1\",\"number\":10}"));
        ArrayList<String> ids = cartIds();
        // This first screen proves that the address existed before it gets cleared.
        ConfirmOrderCartActivity before = open(ids);
        TestShop.waitUntil(() -> "王小明".equals(text(before, R.id.tv_addressName)));
        TestShop.store().list("addresses").clear();
        // A new screen with the same ids now finds no address.
        ConfirmOrderCartActivity confirm = open(ids);
        TestShop.waitUntil(() -> "总计￥：30.00".equals(text(confirm, R.id.tv_total)));
        // The no-address panel is shown instead of an address.
        TestShop.waitUntil(() -> confirm.findViewById(R.id.ll_Address_n).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.tv_goPay).performClick();
        TestShop.waitUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal places no order and leaves the single cart line where it was.
        assertTrue(TestShop.store().list("orders").isEmpty());
        assertEquals(1, TestShop.store().list("cart").size());

        // The cart is emptied but the ids are kept. The screen therefore asks for lines that no
        // longer exist, and the total stays empty.
        TestShop.store().list("cart").clear();
        ConfirmOrderCartActivity stale = open(ids);
        TestShop.waitUntil(() -> "购物车中没有这件商品，请刷新购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(stale, R.id.tv_total));
    }
}
