/*
 * Checks the search screen: hot-term buttons filled from the server, keyword search with paging by
 * pull-up, the blank-keyword and no-result states, a reply that comes after its screen is closed,
 * fewer hot terms than buttons, and a refused load-more. Each test starts in open, which resets
 * the shop and waits until the fifth hot-term button shows its term, so the hot terms are in
 * before any click. close destroys whichever screen controller holds last. Searches go through
 * type, which fills the edit box and presses the confirm button.
 */
package com.solrinex.wk.main.tab1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinex.wk.Pull;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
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
public class SearchActivityTest {
    /**
     * Replaced by tests that build a second screen, so close destroys only the latest one.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    /** opens the search screen as the home and category tabs do (no extras), once the hot terms are in */
    @Before
    public void open() {
        TestShop.fresh();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        // Waiting on the fifth button's term means the hot-term reply has arrived before any test
        // reads or clicks a button.
        TestShop.waitUntil(() -> "纸品".equals(text(R.id.rm01_5)));
    }

    @After
    public void close() {
        controller.destroy();
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private GridView grid() {
        return search.findViewById(R.id.mLoadListView);
    }

    private void waitRows(int count) {
        TestShop.waitUntil(() -> grid().getAdapter() != null && grid().getCount() == count);
    }

    private String rowName(int position) {
        View row = grid().getAdapter().getView(position, null, grid());
        return ((TextView) row.findViewById(R.id.iv_CommodityName)).getText().toString();
    }

    /**
     * Sets the text and taps confirm without waiting, so callers wait for rows, a toast or the
     * empty view themselves.
     */
    private void type(String keyword) {
        ((EditText) search.findViewById(R.id.mEditText)).setText(keyword);
        search.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void hotTermSearchesAndOpensTheGoods() {
        assertEquals("大米 食用油", text(R.id.rm01_1) + " " + text(R.id.rm01_2));
        // A hot-term tap searches that term directly, with no press on the confirm button.
        search.findViewById(R.id.rm01_1).performClick();
        waitRows(4);
        assertEquals("大米", text(R.id.mEditText));
        assertEquals("东北大米 盘锦大米", rowName(0) + " " + rowName(2));
        assertEquals(View.GONE, search.findViewById(R.id.ll_renmen0).getVisibility());
        // A null view is enough for performItemClick here. Position 3, the fourth result, opens
        // the detail screen with goods id g11.
        grid().performItemClick(null, 3, 3);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CommodityXQActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g11", detail.getStringExtra("goods_id"));
    }

    @Test
    public void typedKeywordLoadsMoreUntilNoMore() {
        // The keyword is padded with spaces, yet it gives the same counts as the plain 米 search
        // below: ten rows on page 1 and two more on page 2.
        type(" 米 ");
        waitRows(10);
        Pull.up(search.findViewById(R.id.activity_list));
        waitRows(12);
        assertEquals("米酒", rowName(11));
        // Page 2 held two rows, fewer than ten, so this pull-up only toasts.
        Pull.up(search.findViewById(R.id.activity_list));
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        // a new keyword starts again from page 1
        type("油");
        waitRows(2);
        assertEquals("花生油", rowName(0));
    }

    @Test
    public void emptyKeywordAndNoResult() {
        type("  ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // A keyword of spaces only sends no searchFun request at all.
        assertFalse(TestShop.store().log.toString().contains("searchFun"));
        type("咖啡");
        // With no results the empty view shows and the pull-to-refresh layout holding the grid is
        // hidden.
        TestShop.waitUntil(() -> search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.activity_list).getVisibility());
    }

    /** the reply of a screen closed before it came stays there: the next screen shows its own results */
    @Test
    public void replyAfterClose() {
        final Semaphore reply = new Semaphore(0);
        // The handler blocks on the semaphore until released, so the first screen's reply is held
        // past its destroy.
        TestShop.answer("search/searchFun", (req, store) -> {
            reply.acquireUninterruptibly();
            return ShopServer.ok(store.list("goods").subList(0, 2));
        });
        type("米");
        final GridView closed = grid();
        controller.destroy();
        // Two permits: one for the closed screen's held request, and one for the next screen's
        // search on the same path, which would block too without it.
        reply.release(2);
        // The late reply lands in the closed screen's own grid, and this is checked before the new
        // screen opens.
        TestShop.waitUntil(() -> closed.getAdapter() != null);
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        type("米");
        waitRows(2);
    }

    /** two hot terms: the other buttons stay empty, and a tap on one searches nothing */
    @Test
    public void fewerHotTerms() {
        controller.destroy();
        // subList(2, 6).clear() removes entries 2 to 5 of the stored hot terms, leaving the first
        // two.
        TestShop.store().list("hotSearch").subList(2, 6).clear();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        TestShop.waitUntil(() -> "食用油".equals(text(R.id.rm01_2)));
        search.findViewById(R.id.rm01_3).performClick();
        // Joining the third button's text and the edit box's text checks that both are empty in
        // one assertion.
        assertEquals("", text(R.id.rm01_3) + text(R.id.mEditText));
        assertFalse(TestShop.store().log.toString().contains("searchFun"));
    }

    /** a refused load-more ends its footer and keeps the page: the next pull-up brings page 2 */
    @Test
    public void refusedLoadMore() {
        type("米");
        waitRows(10);
        // From here searchFun is answered with a refusal carrying 系统繁忙, which the screen shows as
        // a toast.
        TestShop.refuse("search/searchFun", "系统繁忙");
        PullToRefreshLayout layout = search.findViewById(R.id.activity_list);
        Pull.up(layout);
        TestShop.waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Child 2 of the layout is the load-more footer, and it is hidden once the refusal has
        // been handled.
        assertEquals(View.GONE, layout.getChildAt(2).getVisibility());
        TestShop.fresh();
        Pull.up(layout);
        // The refused pull-up did not move the page forward: after fresh, the next pull-up brings
        // page 2 and twelve rows.
        waitRows(12);
    }
}
