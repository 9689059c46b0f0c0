/*
 * Checks the order confirmation screen, reached either by buying from the goods screen or by an
 * intent that carries the goods fields directly. Every test resets the shop and then logs in as
 * 1001. confirm then waits until one of the two address blocks shows, the sign that the address
 * lookup has finished. The first test follows an order from the goods sheet through the saved
 * order and the stock to the pay screen. The second covers free freight, a missing address picked
 * on the address screen and handed back as an activity result, and an order larger than the stock.
 */
package com.solrinex.wk.main.tab3.activity;

import static com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivityTest;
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

import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {

    @Before
    public void seed() {
        TestShop.fresh();
        TestShop.login("1001");
    }

    /**
     * Returns the controller rather than the activity, so a caller can destroy a screen before
     * opening another.
     */
    private static ActivityController<ConfirmOrderActivity> confirm(Intent start) {
        final ActivityController<ConfirmOrderActivity> controller = Robolectric.buildActivity(ConfirmOrderActivity.class, start).setup();
        // Either block being visible ends the wait: the present block with an address, the absent
        // block without one.
        TestShop.waitUntil(() -> controller.get().findViewById(R.id.ll_Address_p).getVisibility() == View.VISIBLE
                || controller.get().findViewById(R.id.ll_Address_n).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void buyNow() {
        CommodityXQActivity xq = CommodityXQActivityTest.open("g2");
        xq.findViewById(R.id.tv_buy).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // One tap on plus takes the sheet from its starting ten pieces to eleven, the count the
        // order screen shows as X11.
        sheet.findViewById(R.id.iv_add).performClick();
        sheet.findViewById(R.id.tv_pay).performClick();
        ConfirmOrderActivity order = confirm(shadowOf(xq).getNextStartedActivity()).get();
        // the goods, the tier price, freight and total; the default address
        assertEquals("五常大米 ￥3.10 X11", text(order, R.id.iv_CommodityName) + " " + text(order, R.id.tv_priceNew)
                + " " + text(order, R.id.tv_priceNumber));
        // Goods 11 × ￥3.10 = ￥34.10, and adding ￥10.00 freight gives ￥44.10.
        assertEquals("￥34.10 ￥10.00 ￥44.10", text(order, R.id.tv_goodsMoney) + " " + text(order, R.id.tv_goodsfreight)
                + " " + text(order, R.id.tv_total));
        assertEquals("王小明 13800138000 江苏省南京市玄武区中山路100号", text(order, R.id.tv_addressName) + " "
                + text(order, R.id.tv_addressPhone) + " " + text(order, R.id.tv_address));

        order.findViewById(R.id.tv_goPay).performClick();
        // The wait ends when the screen is finishing, and the saved order is read after that.
        TestShop.waitUntil(() -> order.isFinishing());
        JSONObject saved = TestShop.store().findAll("orders", "cmUserId", "1001").get(0);
        assertEquals("103504 44.10 王小明", saved.getString("order_status") + " " + saved.getString("orderJs") + " "
                + saved.getString("addr_name"));
        // Stock falls by the eleven pieces ordered: 500 − 11 = 489.
        assertEquals(489, TestShop.store().find("goods", "id", "g2").getIntValue("inventory"));
        // The intent the confirmation screen started opens the pay screen, which shows the saved
        // order code and then the amount twice.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals(saved.getString("order_code") + " 44.10元 44.10元", text(pay, R.id.tv_orderCode) + " "
                + text(pay, R.id.tv_xzf) + " " + text(pay, R.id.tv_sj));
    }

    /** free freight, no address yet (then one picked), and more than the stock holds */
    @Test
    public void freightAddressAndStock() {
        // The extras carry everything the screen shows: tmpFreight "0" for free freight, and 600
        // pieces at 2.0, giving zongji 1200.0.
        Intent start = new Intent().putExtra("goods_id", "g1").putExtra("commodityImg", "img/goods/g1.png")
                .putExtra("commodityName", "东北大米").putExtra("tmpFreight", "0").putExtra("zuizhongPrice", "2.0")
                .putExtra("number", "600").putExtra("zongji", "1200.0");
        confirm(start).destroy(); // an earlier visit showed the default address, since deleted
        Store store = TestShop.store();
        // Deleting a1 after that first visit leaves 1001 without the default address, so the
        // second visit must not reuse the one shown before.
        store.list("addresses").remove(store.find("addresses", "id", "a1"));
        ConfirmOrderActivity order = confirm(start).get();
        assertEquals("包邮 ￥1200.00", text(order, R.id.tv_goodsfreight) + " " + text(order, R.id.tv_total));
        // Without an address, the present block stays hidden.
        assertEquals(View.GONE, order.findViewById(R.id.ll_Address_p).getVisibility());
        order.findViewById(R.id.tv_goPay).performClick();
        TestShop.waitUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));

        // pick an address on the address screen
        store.list("addresses").add(JSON.parseObject("{\"id\":\"a2\",\"cmUserId\":\"1001\",\"province\":\"广东省\",\"city\":\"广州市\","
                + "\"town\":\"天河区\",\"address\":\"五山路1号\",\"shipName\":\"王二\",\"shipTel\":\"13800138009\",\"isDefault\":100901}"));
        // Tapping the no-address block starts the address screen, whose result comes back below.
        order.findViewById(R.id.ll_Address_n).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        ActivityController<AddressAllActivity> book = Robolectric.buildActivity(AddressAllActivity.class, pick).setup();
        final ListView rows = book.get().findViewById(R.id.mLoadListView);
        // a2 is now the only address of 1001, so the list holds one row.
        TestShop.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // receiveResult hands the address screen's result code and intent to the confirmation
        // screen, as returning from that screen would.
        shadowOf(order).receiveResult(pick, shadowOf(book.get()).getResultCode(), shadowOf(book.get()).getResultIntent());
        book.destroy();
        // The line shows city and street, 广州市 and 五山路1号, without the province or the district.
        assertEquals("王二 广州市五山路1号", text(order, R.id.tv_addressName) + " " + text(order, R.id.tv_address));

        order.findViewById(R.id.tv_goPay).performClick();
        // 600 pieces against a stock of 500: the screen refuses with the remaining count and stays
        // open.
        TestShop.waitUntil(() -> "库存不足，剩余500件".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());
        // Neither the refused payment nor the earlier one without an address stored an order.
        assertEquals(0, store.list("orders").size());
    }
}
