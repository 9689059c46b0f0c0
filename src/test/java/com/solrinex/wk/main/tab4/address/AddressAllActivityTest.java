/*
 * Exercises the address list screen and its add/edit form against the test shop store. The tests
 * cover adding an address with its region chosen in the bottom picker, editing the seeded default
 * address, deleting after a confirmation, paging with one failed page, and picking an address for
 * an order. Each test starts from a fresh store with user 1001 logged in. The list is built
 * through a controller kept in a field so that close can destroy it. The form's result is handed
 * back to the list by hand with receiveResult, and the test then waits for the list's row count.
 */
package com.solrinex.wk.main.tab4.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.Pull;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.widget.select_address.widget.BottomDialog;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressAllActivityTest {
    /**
     * Set by openList or directly by a test; it stays null when a test never builds the list,
     * which close checks for.
     */
    private ActivityController<AddressAllActivity> controller;
    private AddressAllActivity list;

    @Before
    public void open() {
        TestShop.fresh();
        TestShop.login("1001");
    }

    /** the list and its adapter are static: a screen left open would hand its rows to the next */
    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private void openList(int type) {
        // The "type" extra is 0 when the list is used to manage addresses and 1 when the
        // confirm-order screen starts it for a result.
        controller = Robolectric.buildActivity(AddressAllActivity.class, new Intent().putExtra("type", type)).setup();
        list = controller.get();
        // The seed holds one address of user 1001, so one row means the first load has arrived.
        waitRows(1);
    }

    private ListView rows() {
        return list.findViewById(R.id.mLoadListView);
    }

    private void waitRows(final int count) {
        // waitUntil polls until this holds. The adapter is null before the first load, and the
        // exact count also makes the wait last until a reload has settled.
        TestShop.waitUntil(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == count);
    }

    private View row(int position) {
        // Passing a null convertView makes the adapter build a new row from the current data each
        // time, so the row reflects the latest load.
        return rows().getAdapter().getView(position, null, rows());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the form: fills it, saves, hands the result back to the list */
    private AddressAddActivity form(Intent start) {
        return Robolectric.buildActivity(AddressAddActivity.class, start).setup().get();
    }

    private void save(final AddressAddActivity form, Intent start) {
        // The form finishes only after its save request is answered, so the wait covers the round
        // trip; result code 1 marks a saved address.
        form.findViewById(R.id.btn_ok).performClick();
        TestShop.waitUntil(() -> form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());
        // receiveResult looks up the request by the intent the list started, so start must be that
        // same intent or the result is not delivered.
        shadowOf(list).receiveResult(start, 1, shadowOf(form).getResultIntent());
    }

    /** waits for the area in the picker's current level and taps it */
    private static void pickArea(Dialog picker, final String name) {
        final ListView areas = picker.findViewById(R.id.listView);
        // Each level of the picker loads its areas asynchronously, so the name is waited for and
        // then looked up again, because the position can change between calls.
        TestShop.waitUntil(() -> position(areas, name) >= 0);
        int i = position(areas, name);
        areas.performItemClick(null, i, i);
    }

    /**
     * Builds every row of the current level through the adapter and returns the index of the first
     * row whose text equals the name, or -1 when none does.
     */
    private static int position(ListView areas, String name) {
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            if (name.equals(text(areas.getAdapter().getView(i, null, areas), R.id.textView))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addEditAndDeleteAddresses() {
        openList(0);
        // add, with the region picked level by level in the bottom picker
        list.findViewById(R.id.tv_addressAdd).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddressAddActivity form = form(add);
        ((EditText) form.findViewById(R.id.et_name)).setText("李四");
        form.findViewById(R.id.mRadioButton2).performClick();
        ((EditText) form.findViewById(R.id.et_phone)).setText("13912345678");
        form.findViewById(R.id.ll_selectAddress).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(BottomDialog.class, picker.getClass());
        // Four taps pick province, city, district and street in turn. After the last level the
        // picker must have closed itself.
        pickArea(picker, "江苏省");
        pickArea(picker, "南京市");
        pickArea(picker, "玄武区");
        pickArea(picker, "新街口街道");
        assertFalse(picker.isShowing());
        // The form shows the four names run together with no separators.
        assertEquals("江苏省南京市玄武区新街口街道", text(form.getWindow().getDecorView(), R.id.tv_address));
        ((EditText) form.findViewById(R.id.et_address)).setText("汉中路1号");
        save(form, add);
        waitRows(2);
        List<JSONObject> saved = TestShop.store().findAll("addresses", "cmUserId", "1001");
        // The new address is the second record of user 1001 in the store, after the seeded a1.
        JSONObject added = saved.get(1);
        // The check covers the district, the street joined to the typed detail, and the stored
        // codes for the chosen radio button and the default flag.
        assertEquals("玄武区 新街口街道汉中路1号 100202 100902", added.getString("town") + " " + added.getString("address")
                + " " + added.getString("shipSex") + " " + added.getString("isDefault"));
        assertEquals("李四", text(row(1), R.id.tv_name));
        assertEquals(View.GONE, row(1).findViewById(R.id.ll_def).getVisibility());

        // edit the default address: the same record changes, keeps its region and stays the default
        row(0).findViewById(R.id.ll_up).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        form = form(edit);
        assertEquals("中山路100号", text(form.getWindow().getDecorView(), R.id.et_address));
        ((EditText) form.findViewById(R.id.et_name)).setText("王大明");
        form.findViewById(R.id.mRadioButton1).performClick();
        save(form, edit);
        waitRows(2);
        assertEquals("王大明", text(row(0), R.id.tv_name));
        // The same record a1 is changed rather than a new one added; it keeps the province set in
        // the seed and its default code, and the count check below confirms that no record was
        // added.
        JSONObject a1 = TestShop.store().find("addresses", "id", "a1");
        assertEquals("王大明 江苏省 100901", a1.getString("shipName") + " " + a1.getString("province") + " " + a1.getString("isDefault"));
        assertEquals(2, TestShop.store().findAll("addresses", "cmUserId", "1001").size());

        // delete, after confirming
        row(1).findViewById(R.id.ll_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the confirm button of the dialog performs the delete; the store must then hold only
        // a1.
        confirm.findViewById(R.id.rl_ok).performClick();
        waitRows(1);
        assertEquals(1, TestShop.store().findAll("addresses", "cmUserId", "1001").size());
        assertEquals("a1", TestShop.store().findAll("addresses", "cmUserId", "1001").get(0).getString("id"));
    }

    /** ten more addresses after the seed's one: two pages */
    private static void tenMore() {
        // i runs from 2 to 11, adding ten clones with ids m2 to m11. Together with a1 that makes
        // eleven addresses: a first page of ten and a second page of one.
        for (int i = 2; i <= 11; i++) {
            // The clone is a new object, so changing its id, name and default code leaves a1 as it
            // was.
            JSONObject more = (JSONObject) TestShop.store().find("addresses", "id", "a1").clone();
            more.put("id", "m" + i);
            more.put("shipName", "收货人" + i);
            more.put("isDefault", 100902);
            TestShop.store().list("addresses").add(more);
        }
    }

    @Test
    public void loadMoreFetchesTheNextPageAndAFailedOneAgain() {
        tenMore();
        controller = Robolectric.buildActivity(AddressAllActivity.class, new Intent().putExtra("type", 0)).setup();
        list = controller.get();
        // The first page holds ten rows.
        waitRows(10);
        // the page fails: the gesture ends
        PullToRefreshLayout layout = list.findViewById(R.id.activity_list);
        // TestShop.down makes the list endpoint fail, so the page asked for by the next pull
        // fails.
        TestShop.down("shipAddress/showShipAddress");
        Pull.up(layout);
        View loading = null;
        // Finds the footer by its loading text among the pull layout's children. If several
        // children match, the last one is kept.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && "正在加载...".equals(((TextView) child).getText().toString())) {
                loading = child;
            }
        }
        final View footer = loading;
        // The footer is hidden again once the failed load has ended.
        TestShop.waitUntil(() -> footer.getVisibility() == View.GONE);
        // the server is back: the same second page comes, once
        TestShop.fresh();
        tenMore();
        Pull.up(layout);
        // Eleven rows, not twenty-one: after the failure the same second page is asked for again
        // and appended once.
        waitRows(11);
        // Row 0 is the seed, row 9 is 收货人10, and row 10 is 收货人11 from the second page.
        assertEquals("王小明 收货人10 收货人11", text(row(0), R.id.tv_name) + " " + text(row(9), R.id.tv_name)
                + " " + text(row(10), R.id.tv_name));
        Pull.up(layout);
        // A third pull, with no more addresses to load, shows the 暂无更多 toast.
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickAnAddressForAnOrder() {
        // as the confirm-order screen starts it: type 1, for a result
        openList(1);
        // In type 1 a tap on a row sets the result and sends the chosen address back; it does not
        // open the edit form.
        rows().performItemClick(row(0), 0, 0);
        assertEquals(1, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("a1", picked.getStringExtra("shipAddressId"));
        // The address string joins the seeded city with the street line, and the province and
        // district are not included.
        assertEquals("王小明 13800138000 南京市中山路100号", picked.getStringExtra("name") + " "
                + picked.getStringExtra("phone") + " " + picked.getStringExtra("address"));
    }
}
