/*
 * Drives the hot-goods fragment inside a host activity against the test store. The first test
 * checks that the fragment fills itself when shown, refreshes on a downward pull, appends the next
 * page on an upward drag and stops once a short page arrives. The second checks that load more
 * sends no request after the first page has failed. Both tests move the main looper by hand, so
 * touches and delayed work only take effect at the idle calls.
 */
package com.solrinex.wk.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab4.TExtActivity;
import com.solrinex.wk.widget.irecyclerview.IRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BlankFragment01Test {

    @Test
    public void pullFillsHotGoodsLoadMoreAppendsAndEnds() {
        Store store = TestShop.fresh();
        TExtActivity host = Robolectric.buildActivity(TExtActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BlankFragment01()).commitNow();
        final IRecyclerView list = (IRecyclerView) host.findViewById(R.id.iRecyclerView);
        View footer = list.getLoadMoreFooterView();

        // it refreshes by itself once shown: the seed's 13 hot goods
        TestShop.waitUntil(() -> rows(list) == 13);
        // Adapter position 0 is the refresh header, so position 1 is the first goods row.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("东北大米", text(first, R.id.iv_CommodityName));
        assertEquals("￥2.00 ￥3.60 剩余：500", text(first, R.id.tv_priceNew) + " "
                + text(first, R.id.tv_priceOld) + " " + text(first, R.id.tv_inventoryNumber));
        first.performClick();
        // The toast names index 0 for the row at adapter position 1, so the click reports the
        // goods' own index, without the header.
        assertEquals(" 点击了 0", ShadowToast.getTextOfLatestToast());

        // 95 more hot goods: a pull asks page 1 again (100 of them), the first load more page 2 (8)
        JSONObject seed = store.find("goods", "id", "g1");
        for (int i = 0; i < 95; i++) {
            JSONObject goods = (JSONObject) seed.clone();
            goods.put("id", "h" + i);
            store.list("goods").add(goods);
        }
        // A downward pull of 400 pixels in ten steps of 40 from near the top starts a reload of
        // page 1.
        drag(list, 50, 450);
        TestShop.waitUntil(() -> rows(list) == 100);

        // Ten upward moves of 2040 pixels each carry the list past its end, which starts load
        // more.
        drag(list, 400, -20000);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.ll_loading).getVisibility());
        // Gives delayed main-looper work two seconds of fake time before the wait for the second
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The 13 seeded goods plus the 95 added make 108: 100 from page 1 and the 8 left over on
        // page 2.
        TestShop.waitUntil(() -> rows(list) == 108);
        shadowOf(Looper.getMainLooper()).idle();
        // the next page is added below: the list stays where the user scrolled to
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 1);

        // 8 < Config.ROWS marked the end: the next load more only says so
        drag(list, 400, -20000);
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_the_end).getVisibility());
        assertEquals(108, rows(list));
    }

    @Test
    public void loadMoreAfterAFailedFirstPageAsksNothing() {
        TestShop.fresh();
        TestShop.down("product/hotProduct");
        TExtActivity host = Robolectric.buildActivity(TExtActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BlankFragment01()).commitNow();
        IRecyclerView list = (IRecyclerView) host.findViewById(R.id.iRecyclerView);
        TestShop.waitUntil(() -> TestShop.store().log.toString().contains("hotProduct"));
        drag(list, 400, -20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The number of pieces minus one is how often the hot-goods path appears in the log. A
        // count of one means only the failed first load was sent, so the drag asked nothing.
        assertEquals(1, TestShop.store().log.toString().split("hotProduct").length - 1);
    }

    /** goods rows, without the refresh header and load-more footer rows */
    private static int rows(RecyclerView list) {
        // For example, an adapter count of 15 gives 13 goods rows.
        return list.getAdapter().getItemCount() - 2;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** a finger from y0 to y1 in ten moves, held still before lifting (no fling) */
    private static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move goes a tenth of the way, y0 + (y1 - y0) * i / 10, 10 ms apart. The looper
            // is idled after each move, so the list reacts step by step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last move at the same y a second later leaves no speed for a fling on release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
