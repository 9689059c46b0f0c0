/*
 * Drives the refund form ApplyActivity under Robolectric against the shop server that TestShop
 * sets up. The first test goes from the order list to the detail screen and opens the form from
 * the intent the detail started. It then picks two photos through PickerActivity, submits, and
 * checks both the detail's button text and the stored order line. The other two check that a blank
 * reason is refused with no request sent, and that a failed photo upload closes the loading dialog
 * and keeps the form open. Results between screens are passed back by hand with receiveResult, so
 * each step depends on the one before it.
 */
package com.solrinex.wk.main.tab4.allorder.activity.starsendgoos;

import static com.solrinex.wk.main.tab4.allorder.OrderShop.count;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.list;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.myOrders;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.next;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.open;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.order;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.row;
import static com.solrinex.wk.main.tab4.allorder.OrderShop.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.imnjh.imagepicker.PickerActivity;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab4.allorder.MyOrderActivity;
import com.solrinex.wk.main.tab4.allorder.OrderShop;
import com.solrinex.wk.main.tab4.allorder.activity.StarSendGoosActivity;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.fragment.Order03Fragment;
import com.solrinex.wk.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import shopserver.OrderApi;
import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    /**
     * Every test starts from a fresh store with user 1001 logged in; tearDown closes what
     * OrderShop opened so screens don't carry over into the next test.
     */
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
    public void refundWithAReasonAndTwoPhotos() throws Exception {
        // The test reads this same object again after submitting, so its first line must show the
        // server's refund fields.
        JSONObject order = order(OrderApi.TO_SHIP);
        // The picker lists images from the public Pictures folder, so two distinct PNGs are
        // written there before it opens.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        byte[] red = Store.png(0xFF0000);
        byte[] blue = Store.png(0x0000FF);
        Files.write(new File(pictures, "red.png").toPath(), red);
        Files.write(new File(pictures, "blue.png").toPath(), blue);

        MyOrderActivity orders = myOrders(2);
        ListView list = list(orders, Order03Fragment.class);
        // The list fills asynchronously; waiting until exactly one order shows keeps the row
        // lookups below from failing.
        TestShop.waitUntil(() -> count(list) == 1);
        ListView lines = row(list, 0).findViewById(R.id.parent_lv);
        lines.performItemClick(row(lines, 0), 0, 0);
        StarSendGoosActivity detail = next(orders, StarSendGoosActivity.class);
        ListView goods = detail.findViewById(R.id.mLoadListView);
        TestShop.waitUntil(() -> goods.getChildCount() == 1);
        assertEquals("申请退款", text(goods.getChildAt(0), R.id.tv_btn));
        goods.getChildAt(0).findViewById(R.id.tv_btn).performClick();

        // Robolectric only records the started intent, so the form is opened from it here, and its
        // result is fed back to the detail screen further down.
        ShadowActivity.IntentForResult apply = shadowOf(detail).getNextStartedActivityForResult();
        ApplyActivity form = open(ApplyActivity.class, apply.intent);
        assertEquals("¥30.00", text(form.getWindow().getDecorView(), R.id.tv_refundMoney));
        ((EditText) form.findViewById(R.id.et_refund)).setText(" 包装破损 ");
        form.findViewById(R.id.mImageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        PickerActivity picker = open(PickerActivity.class, pick.intent);
        GridView images = picker.findViewById(android.R.id.list);
        // Positions 0 and 1 are the two written files, in an order the test does not fix; redFirst
        // below settles which came first.
        images.performItemClick(null, 0, 0);
        images.performItemClick(null, 1, 1);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, ((GridView) form.findViewById(R.id.image_grid)).getCount());

        // The wait on isFinishing covers the whole submit: photo uploads, the refund request and
        // the toast checked next.
        form.findViewById(R.id.ll_login).performClick();
        TestShop.waitUntil(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Relaying the form's result lets the detail screen reload, after which the line's button
        // changes to the pending label waited for below.
        shadowOf(detail).receiveResult(apply.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestShop.waitUntil(() -> goods.getChildCount() == 1 && "申请中...".equals(text(goods.getChildAt(0), R.id.tv_btn)));

        JSONObject line = order.getJSONArray("lines").getJSONObject(0);
        assertEquals(OrderApi.REFUND_ASKED, line.getIntValue("refund_status"));
        assertEquals("包装破损", line.getString("refundReason"));
        assertEquals(OrderApi.WITH_REFUND, order.getIntValue("order_type"));
        // certificatePhotos holds comma-separated keys into store.files, one per photo, in the
        // order they were picked.
        String[] photos = line.getString("certificatePhotos").split(",");
        assertEquals(2, photos.length);
        Store store = TestShop.store();
        boolean redFirst = images.getItemAtPosition(0).toString().endsWith("red.png");
        assertArrayEquals(redFirst ? red : blue, store.files.get(photos[0]));
        assertArrayEquals(redFirst ? blue : red, store.files.get(photos[1]));
    }

    @Test
    public void aRefundNeedsAReason() {
        ApplyActivity form = form(order(OrderApi.TO_SHIP));
        // An empty reason and a whitespace-only reason must give the same toast, so whitespace
        // alone never counts as a reason.
        for (String reason : new String[]{"", "   "}) {
            ((EditText) form.findViewById(R.id.et_refund)).setText(reason);
            form.findViewById(R.id.ll_login).performClick();
            assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        }
        // After settle lets pending work run, the form must still be open and the server log must
        // hold no applyRefund call.
        OrderShop.settle(200);
        assertFalse(form.isFinishing());
        assertFalse(TestShop.store().log.toString().contains("applyRefund"));
    }

    @Test
    public void aFailedPhotoUploadClosesTheLoader() throws Exception {
        ApplyActivity form = form(order(OrderApi.TO_SHIP));
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Store.png(0xFF0000));
        form.findViewById(R.id.mImageView).performClick();
        // The picker is skipped: its result is built by hand with the selection extra the form
        // reads.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo.getPath()));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", picked));
        ((EditText) form.findViewById(R.id.et_refund)).setText("包装破损");
        String upload = Constants.HTTPUPIMG;
        Constants.HTTPUPIMG = Constants.HTTP + "/hn-mobile-api/whoapi/down"; // the upload server is down
        // HTTPUPIMG is a static shared by all tests, so the finally block restores the saved URL
        // even when the wait fails.
        try {
            form.findViewById(R.id.ll_login).performClick();
            // The latest dialog right after the click is the loader; the wait needs both the
            // failure toast and that dialog gone.
            Dialog loader = ShadowDialog.getLatestDialog();
            TestShop.waitUntil(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && !loader.isShowing());
        } finally {
            Constants.HTTPUPIMG = upload;
        }
        assertFalse(form.isFinishing());
    }

    /** the refund form for the order's goods, as the detail screens open it */
    private static ApplyActivity form(JSONObject order) {
        ItemGoodsBean goods = new ItemGoodsBean();
        goods.setGoodsMoney("3.00");
        goods.setGoodsNumber(10);
        // Only order_pro_id links the bean to the stored order line; the price and count are set
        // by hand, not read from the order.
        goods.setOrder_pro_id(order.getJSONArray("lines").getJSONObject(0).getString("order_pro_id"));
        ArrayList<ItemGoodsBean> lstBean = new ArrayList<>();
        lstBean.add(goods);
        return open(ApplyActivity.class, new Intent().putExtra("lstBean", lstBean));
    }
}
