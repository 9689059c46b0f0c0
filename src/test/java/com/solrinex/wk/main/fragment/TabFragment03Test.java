/*
 * Opens the cart tab of the main activity, both logged out and for user 1001, with cart lines put
 * straight into the test store. It checks quantities, price tiers, the total of the chosen lines,
 * deleting in edit mode, checkout and the reload on broadcast. Lines are created before the
 * activity is built, and openCart then waits for that many rows. The JSONObject that line returns
 * is the one held in the store, so a test reads server-side changes, such as a new quantity, from
 * it directly.
 */
package com.solrinex.wk.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.main.MainActivity;
import com.solrinex.wk.main.tab3.activity.ConfirmOrderCartActivity;
import com.solrinex.wk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopserver.Store;

/** The cart tab, reached from the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class TabFragment03Test {
    private Store store;
    private MainActivity main;
    private ListView lines;

    /** a cart line of user 1001, as cart/addCart stores it */
    private JSONObject line(String goods, int number) {
        // An ordered object keeps its fields in the order they are put.
        JSONObject line = new JSONObject(true);
        line.put("id", store.nextId());
        line.put("merchantId", "1001");
        line.put("productId", goods);
        line.put("number", number);
        store.list("cart").add(line);
        return line;
    }

    private void openCart(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_bar3).getParent()).performClick();
        lines = main.findViewById(R.id.list_shopping_cart);
        // Waits for both the adapter and the row count, since the list is filled only after the
        // cart request answers.
        TestShop.waitUntil(() -> lines.getAdapter() != null && lines.getChildCount() == rows);
    }

    /** the rows are laid out again on the next frame */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row, int id) {
        return ((TextView) lines.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void tap(int row, int id) {
        lines.getChildAt(row).findViewById(id).performClick();
    }

    private void assertTotal(String total, int chosen) {
        assertEquals("合计:" + total, ((TextView) main.findViewById(R.id.tv_show_price)).getText().toString());
        assertEquals("结算(" + chosen + ")", ((TextView) main.findViewById(R.id.tv_settlement)).getText().toString());
    }

    @Test
    public void loggedOutCartLeadsToLogin() {
        store = TestShop.fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_bar3).getParent()).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_n).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_p).getVisibility());
        main.findViewById(R.id.ll_n).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editBeforeTheCartHasLoadedDoesNothing() {
        store = TestShop.fresh();
        TestShop.login("1001");
        // The cart request fails, so the edit tap below meets a cart with no data.
        TestShop.down("cart/cartList");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_bar3).getParent()).performClick();
        TextView edit = main.findViewById(R.id.bt_header_right);
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void linesAreChangedDeletedCheckedOutAndReloaded() {
        store = TestShop.fresh();
        TestShop.login("1001");
        JSONObject rice = line("g1", 49);
        JSONObject oil = line("g13", 5);
        openCart(2);
        assertEquals("东北大米", text(0, R.id.tv_commodity_name));
        assertEquals("￥3.00", text(0, R.id.tv_price));
        assertEquals("49", text(0, R.id.tv_num));
        main.findViewById(R.id.ck_all).performClick();
        // 49 rice at 3.00 is 147.00, so the 5 oil make up the other 300.00 of 447.00.
        assertTotal("447.00", 2);

        // one more reaches the next price tier
        tap(0, R.id.tv_add);
        TestShop.waitUntil(() -> "50".equals(text(0, R.id.tv_num)));
        assertEquals("￥2.50", text(0, R.id.tv_price));
        // 50 rice at 2.50 is 125.00, and with the oil's 300.00 that gives 425.00.
        assertTotal("425.00", 2);
        // The server changed the same stored object, so the new quantity reads straight from rice.
        assertEquals(50, rice.getIntValue("number"));
        tap(0, R.id.tv_reduce);
        TestShop.waitUntil(() -> "49".equals(text(0, R.id.tv_num)));
        assertTotal("447.00", 2);

        TextView edit = main.findViewById(R.id.bt_header_right);
        edit.performClick();
        idle();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, lines.getChildAt(1).findViewById(R.id.tv_delete).getVisibility());
        // In edit mode the second row shows its delete control. Deleting the oil line removes it
        // from the store and takes 300.00 off the total.
        tap(1, R.id.tv_delete);
        TestShop.waitUntil(() -> lines.getChildCount() == 1);
        assertNull(store.find("cart", "id", oil.getString("id")));
        assertTotal("147.00", 1);
        edit.performClick();
        idle();
        // Leaving edit mode brings back the quantity controls.
        assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.ll_num).getVisibility());

        main.findViewById(R.id.tv_settlement).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderCartActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("type", 0));
        // Only the chosen line's id goes to checkout, with type 1.
        assertEquals(Arrays.asList(rice.getString("id")), order.getStringArrayListExtra("cartIdList"));

        // goods added elsewhere: the cart is loaded again, once
        line("g2", 10);
        main.sendBroadcast(new Intent(Constants.MBroadcastReceiverCart));
        // The reload holds the rice and the new g2 line, and the deleted oil line stays gone.
        TestShop.waitUntil(() -> lines.getChildCount() == 2 && "五常大米".equals(text(1, R.id.tv_commodity_name)));
        // The adapter count shows that the reload did not add any row twice.
        assertEquals(2, lines.getAdapter().getCount());
        // the new lines are not chosen yet
        assertTotal("0.00", 0);
        assertFalse(((CheckBox) main.findViewById(R.id.ck_all)).isChecked());
        main.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalCountsTheChosenLinesOnly() {
        store = TestShop.fresh();
        TestShop.login("1001");
        line("g1", 10);
        line("g13", 5);
        JSONObject water = line("g17", 1);
        openCart(3);
        CheckBox all = main.findViewById(R.id.ck_all);
        tap(1, R.id.ck_chose);
        // Oil alone is 5 at 60.00 each, 300.00.
        assertTotal("300.00", 1);
        assertFalse(all.isChecked());
        tap(0, R.id.ck_chose);
        tap(2, R.id.ck_chose);
        // Rice at 10 × 3.00 is 30.00, and with the oil's 300.00 that leaves 1.50 for the one
        // water.
        assertTotal("331.50", 3);
        // Choosing every line by hand also checks the all box.
        assertTrue(all.isChecked());

        all.performClick();
        idle();
        assertTotal("0.00", 0);
        assertFalse(((CheckBox) lines.getChildAt(0).findViewById(R.id.ck_chose)).isChecked());
        main.findViewById(R.id.tv_settlement).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        all.performClick();
        assertTotal("331.50", 3);

        // one is the least
        tap(2, R.id.tv_reduce);
        // Waits until the latest dialog has closed, so the tap has fully finished before the row
        // is read.
        TestShop.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertEquals("1", text(2, R.id.tv_num));
        assertEquals(1, water.getIntValue("number"));
        assertTotal("331.50", 3);
    }
}
