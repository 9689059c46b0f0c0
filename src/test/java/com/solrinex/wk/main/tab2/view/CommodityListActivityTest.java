/*
 * Checks the category goods grid: paging with real touch gestures, going back to page 1 on
 * pull-down, opening a goods screen, the empty state for a category without goods, a reply that
 * comes after its screen is closed, and a failed refresh. Screens open with a title and a category
 * id. pull sends a down, two moves and an up straight to the pull-to-refresh layout, after
 * scrollToEnd or a selection of row 0 has put the grid at the edge the gesture needs. The tests
 * wait on the adapter's count, or on shown, which looks for a visible label among the layout's
 * children.
 */
package com.solrinex.wk.main.tab2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Semaphore;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CommodityListActivityTest {

    @Before
    public void seed() {
        TestShop.fresh();
    }

    /**
     * title_str is the header text and categoryTwo the category whose goods are listed, as the
     * first test checks.
     */
    private static ActivityController<CommodityListActivity> open(String title, String categoryTwo) {
        return Robolectric.buildActivity(CommodityListActivity.class,
                new Intent().putExtra("title_str", title).putExtra("categoryTwo", categoryTwo)).setup();
    }

    /**
     * Checks the adapter for null first, since the grid has none until the first reply is in.
     */
    private static void waitCells(final GridView grid, final int count) {
        TestShop.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** a finger on the pull-to-refresh layout: down, a move by dp (down > 0, up < 0), up */
    private static void pull(View layout, float dp) {
        // The distance is converted from dp to pixels: with a density of 2, pull(layout, 100)
        // moves 200 px.
        float dy = dp * layout.getResources().getDisplayMetrics().density;
        // A pull-down starts 10 px below the top and a pull-up starts 10 px above the bottom, so
        // each drag starts near the edge it pulls away from.
        float y = dp > 0 ? 10 : layout.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Two moves, half the distance and then all of it, give the layout a drag in progress
        // before the release.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    private static void scrollToEnd(GridView grid) {
        // Selecting the last cell scrolls the grid to its end. Idling the main looper runs the
        // pending layout, so the grid is at the bottom before the gesture.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseACategoryPageByPage() {
        ActivityController<CommodityListActivity> controller = open("大米", "t11");
        CommodityListActivity list = controller.get();
        GridView grid = list.findViewById(R.id.mLoadListView);
        View layout = list.findViewById(R.id.activity_list);
        assertEquals("大米", text(list.getWindow().getDecorView(), R.id.tv_title));
        // page 1: ten of the twelve rice goods, the tier-three price as the current one
        waitCells(grid, 10);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("东北大米 ￥2.00 ￥3.60 剩余：500", text(first, R.id.iv_CommodityName) + " "
                + text(first, R.id.tv_priceNew) + " " + text(first, R.id.tv_priceOld) + " " + text(first, R.id.tv_inventoryNumber));

        // pull up at the bottom: page 2 is appended, and it is short: the end
        scrollToEnd(grid);
        // A 100 dp upward drag at the bottom loads more. Page 2 holds two goods, so the count
        // reaches 12.
        pull(layout, -100);
        waitCells(grid, 12);
        assertEquals("小站稻", text(grid.getAdapter().getView(11, null, grid), R.id.iv_CommodityName));
        scrollToEnd(grid);
        pull(layout, -100);
        // The second pull-up finds no further page and only toasts, so the count stays at 12.
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        assertEquals(12, grid.getAdapter().getCount());

        // pull down at the top: page 1 again, alone
        grid.setSelection(0);
        // Row 0 selected and the looper idled put the grid at its top, which the pull-down needs.
        shadowOf(Looper.getMainLooper()).idle();
        pull(layout, 100);
        // The refresh replaces the twelve cells with page 1's ten.
        waitCells(grid, 10);

        // tap a cell: its goods' detail screen
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityXQActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g2", detail.getStringExtra("goods_id"));
        // Destroying the first screen before opening the next keeps one live screen for the rest
        // of the test.
        controller.destroy();

        // a category without goods: the empty state instead of the grid
        controller = open("空分类", "t99");
        final CommodityListActivity empty = controller.get();
        // The empty label is one of the layout's direct children, which is where shown looks.
        TestShop.waitUntil(() -> shown((ViewGroup) empty.findViewById(R.id.activity_list), "暂无数据"));
        assertEquals(View.GONE, empty.findViewById(R.id.mLoadListView).getVisibility());
        controller.destroy();
    }

    /** the reply of a screen closed before it came stays there: the next screen shows its own grid */
    @Test
    public void replyAfterClose() {
        // The handler holds every getProduct reply until a permit is released.
        final Semaphore reply = new Semaphore(0);
        TestShop.answer("type/getProduct", (req, store) -> {
            reply.acquireUninterruptibly();
            return ShopServer.ok(store.list("goods").subList(0, 2));
        });
        ActivityController<CommodityListActivity> closed = open("大米", "t11");
        final GridView old = closed.get().findViewById(R.id.mLoadListView);
        closed.destroy();
        // Two permits: one for the closed screen's held request, and one for the new screen's
        // request on the same path.
        reply.release(2);
        TestShop.waitUntil(() -> old.getAdapter() != null);
        // Under this handler each screen gets the first two stored goods, so the new grid holds
        // two cells.
        waitCells(open("大米", "t11").get().findViewById(R.id.mLoadListView), 2);
    }

    /** a failed refresh ends its header and shows the failure; a pull-down then brings the goods back */
    @Test
    public void failedRefresh() {
        CommodityListActivity list = open("大米", "t11").get();
        final GridView grid = list.findViewById(R.id.mLoadListView);
        final ViewGroup layout = list.findViewById(R.id.activity_list);
        waitCells(grid, 10);
        TestShop.down("type/getProduct");
        // A 100 dp pull-down while getProduct is failing must end with the error label visible.
        pull(layout, 100);
        TestShop.waitUntil(() -> shown(layout, "网络错误，下拉重试"));
        // Child 1 of the layout, the header, is gone after the failure.
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        TestShop.fresh();
        pull(layout, 100);
        // After the error state the grid has to be visible again before page 1's ten cells are
        // counted.
        TestShop.waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        waitCells(grid, 10);
    }

    /**
     * Scans only the direct children of layout for a visible TextView whose text equals label
     * exactly. A nested label, a hidden one or a layout with no children gives false.
     */
    private static boolean shown(ViewGroup layout, String label) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && label.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
