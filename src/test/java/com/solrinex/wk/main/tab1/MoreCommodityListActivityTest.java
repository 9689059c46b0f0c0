/*
 * Checks the "more goods" list screen for both of its types. It covers paging by pull-up until a
 * short or empty page ends it, starting over by pull-down, a reply that comes after its screen is
 * closed, and a failed load-more. Every test starts from TestShop.fresh() in seed, and close
 * destroys the screen, so open must have set controller before a test ends. Request counts are
 * read from the server's request log through requests, which is how the tests tell a new request
 * from a local "no more" decision.
 */
package com.solrinex.wk.main.tab1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinex.wk.Pull;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import org.junit.After;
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
public class MoreCommodityListActivityTest {
    /**
     * Set by open and destroyed in close. A test that opens a second screen replaces it, so close
     * destroys only the last one.
     */
    private ActivityController<MoreCommodityListActivity> controller;
    private MoreCommodityListActivity more;

    @Before
    public void seed() {
        TestShop.fresh();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** as the home tab's "more" links open it: type 0 hot goods, type 1 specials */
    private void open(int type) {
        controller = Robolectric.buildActivity(MoreCommodityListActivity.class, new Intent().putExtra("type", type)).setup();
        more = controller.get();
    }

    private GridView grid() {
        return more.findViewById(R.id.mLoadListView);
    }

    private PullToRefreshLayout layout() {
        return more.findViewById(R.id.activity_list);
    }

    private void waitRows(int count) {
        TestShop.waitUntil(() -> grid().getAdapter() != null && grid().getCount() == count);
    }

    private String row(int position, int id) {
        View row = grid().getAdapter().getView(position, null, grid());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts occurrences of path in the request log. split with limit -1 keeps trailing empty
     * pieces, so a log holding the path twice gives three pieces and a count of 2. The path is
     * read as a regular expression, and its characters carry no special meaning there.
     */
    private int requests(String path) {
        return TestShop.store().log.toString().split(path, -1).length - 1;
    }

    @Test
    public void hotGoodsPaged() {
        open(0);
        assertEquals("热销产品", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        waitRows(10);
        Pull.up(layout());
        // The second page holds three rows, so 10 + 3 = 13. As a short page it is the last one, so
        // the next pull-up only toasts and the request count stays at 2.
        waitRows(13);
        assertEquals("花生油 ￥50.00 剩余：500", row(12, R.id.iv_CommodityName) + " "
                + row(12, R.id.tv_priceNew) + " " + row(12, R.id.tv_inventoryNumber));
        Pull.up(layout());
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests("product/hotProduct"));
    }

    @Test
    public void specialGoodsPaged() {
        open(1);
        assertEquals("特价抢购", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        waitRows(4);
        assertEquals("高粱白酒 剩余：0", row(2, R.id.iv_CommodityName) + " " + row(2, R.id.tv_inventoryNumber));
        // a short page is the last one: no further request
        Pull.up(layout());
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("product/special"));
    }

    /** a full last page costs one empty request and keeps the rows; a pull-down starts over */
    @Test
    public void pagingEnds() {
        for (String id : new String[]{"g11", "g12", "g13"}) {
            // Taking three goods off the hot list leaves ten hot goods, one full page, so page 1
            // alone can't show that it is the last.
            TestShop.store().find("goods", "id", id).put("hot", false);
        }
        open(0);
        waitRows(10);
        Pull.up(layout());
        // the footer ("正在加载...") goes once the empty page is in
        TestShop.waitUntil(() -> layout().getChildAt(2).getVisibility() == View.GONE);
        assertEquals(2, requests("product/hotProduct"));
        assertEquals(10, grid().getCount());
        // The empty page itself raises no toast; the toast only comes on the pull-up after it.
        assertNull(ShadowToast.getTextOfLatestToast());
        Pull.up(layout());
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        Pull.down(layout());
        // The pull-down is the third request, for page 1 again, and its rows replace the old ones
        // instead of being appended, so the count is back to 10.
        TestShop.waitUntil(() -> requests("product/hotProduct") == 3);
        waitRows(10);
        assertEquals("东北大米", row(0, R.id.iv_CommodityName));
    }

    /** the reply of a screen closed before it came stays there: the next screen shows its own grid */
    @Test
    public void replyAfterClose() {
        // The special-goods handler blocks on this semaphore, which holds the reply until the
        // screen that asked for it is destroyed.
        final Semaphore reply = new Semaphore(0);
        TestShop.answer("product/special", (req, store) -> {
            reply.acquireUninterruptibly();
            return ShopServer.ok(store.list("goods"));
        });
        open(1);
        final GridView closed = grid();
        controller.destroy();
        // One permit frees the single held request. The next screen opens type 0, which requests
        // product/hotProduct instead of the held path, so it doesn't wait.
        reply.release();
        // The late reply still reaches the destroyed screen's grid, and the test waits for that
        // before opening the next screen.
        TestShop.waitUntil(() -> closed.getAdapter() != null);
        open(0);
        waitRows(10);
    }

    /** a failed load-more ends its footer and keeps the page: the next pull-up brings page 2 */
    @Test
    public void failedLoadMore() {
        open(0);
        waitRows(10);
        // With hot-goods requests failing from here, the pull-up must end with its footer hidden
        // and the ten rows kept.
        TestShop.down("product/hotProduct");
        Pull.up(layout());
        TestShop.waitUntil(() -> layout().getChildAt(2).getVisibility() == View.GONE);
        TestShop.fresh();
        Pull.up(layout());
        // The failed attempt did not move the page forward: this pull-up asks for page 2 again and
        // the rows reach 13.
        waitRows(13);
    }
}
