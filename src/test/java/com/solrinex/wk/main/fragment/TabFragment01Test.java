/*
 * Starts the main activity on its home tab against a fresh test store and checks what the server
 * data fills in: banners with their dots, the notice line, and the category, rush and hot lists.
 * Setup waits until every list and the banner pager hold their first-page sizes, so each test
 * begins from a loaded screen. The tests then check where taps lead, through the next started
 * intent, and how pulls on the refresh view and scrolls of the page reload or page the hot list.
 * Touches are replayed with the local drag helper, and the main looper is idled by hand.
 */
package com.solrinex.wk.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.h5.LinkH5Activity;
import com.solrinex.wk.main.MainActivity;
import com.solrinex.wk.main.tab1.MoreCommodityListActivity;
import com.solrinex.wk.main.tab1.SearchActivity;
import com.solrinex.wk.main.tab1.notice.NoticeListActivity;
import com.solrinex.wk.main.tab2.view.CommodityListActivity;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.widget.customview.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home tab, as the app starts on it. */
@RunWith(RobolectricTestRunner.class)
public class TabFragment01Test {
    private MainActivity main;
    private AbsListView rush, hot, types;
    private ViewPager banners;

    @Before
    public void start() {
        TestShop.fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rush = main.findViewById(R.id.mListViewRush);
        hot = main.findViewById(R.id.mGridView);
        types = main.findViewById(R.id.mGridView5);
        banners = main.findViewById(R.id.viewpager);
        // Waits for the first-page sizes: 10 hot, 3 rush, 4 categories, 2 banners and a non-empty
        // notice text. The count helper gives -1 instead of failing while a list has no adapter
        // yet.
        TestShop.waitUntil(() -> count(hot) == 10 && count(rush) == 3 && count(types) == 4
                && banners.getAdapter() != null && banners.getAdapter().getCount() == 2
                && !"".equals(text(main.findViewById(R.id.tv_banner))));
        // Runs anything still posted on the main looper before a test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(AbsListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String name(AbsListView list, int position) {
        return text(list.getChildAt(position).findViewById(R.id.iv_CommodityName));
    }

    private static void tapRow(AbsListView list, int position) {
        // The row's position doubles as its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private Intent next(Class<?> screen) {
        // Each call takes the next started activity off Robolectric's queue, so successive calls
        // check the screens in the order they were opened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** the banner page on screen: the pager's children are not kept in page order */
    private View shownBanner() {
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                return banners.getChildAt(i);
            }
        }
        throw new AssertionError("no banner on screen");
    }

    @Test
    public void homeIsFilledFromTheServer() {
        LinearLayout dots = main.findViewById(R.id.ly_dots);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals("平台公告12", text(main.findViewById(R.id.tv_banner)));
        // the banner turns by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banners.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());

        assertEquals("大米", name(types, 0));
        assertEquals("饮料", name(types, 3));
        assertEquals("花生油", name(rush, 0));
        assertEquals("剩余：0", text(rush.getChildAt(2).findViewById(R.id.tv_shengyu)));
        // The third rush row has none left, and its button image is made from go_qiang_p. The
        // first row, still in stock, shows go_qiang.
        ImageView soldOut = rush.getChildAt(2).findViewById(R.id.mImageView);
        assertEquals(R.mipmap.go_qiang_p, shadowOf(soldOut.getDrawable()).getCreatedFromResId());
        ImageView inStock = rush.getChildAt(0).findViewById(R.id.mImageView);
        assertEquals(R.mipmap.go_qiang, shadowOf(inStock.getDrawable()).getCreatedFromResId());
        assertEquals("东北大米", name(hot, 0));
        assertEquals("￥2.00", text(hot.getChildAt(0).findViewById(R.id.tv_priceNew)));
        // AMap gets no fix here: the label stays as it was
        assertEquals("定位", text(main.findViewById(R.id.tv_dingWei)));
    }

    @Test
    public void homeLinksOpenTheirScreens() {
        shownBanner().performClick();
        Intent page = next(LinkH5Activity.class);
        assertEquals("新品上市", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/hn-web/banner.html?id=b1"));
        // Jumps to the second banner without animation and idles so it is laid out before its
        // click.
        banners.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shownBanner().performClick();
        Intent category = next(CommodityListActivity.class);
        assertEquals("大米专区", category.getStringExtra("title_str"));
        assertEquals("t11", category.getStringExtra("categoryTwo"));

        // The sold-out rush row only shows a toast, and the assertNull below proves that no screen
        // was started.
        tapRow(rush, 2);
        assertEquals("您来晚了！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tapRow(rush, 1);
        assertEquals("g14", next(CommodityXQActivity.class).getStringExtra("goods_id"));
        tapRow(hot, 1);
        assertEquals("g2", next(CommodityXQActivity.class).getStringExtra("goods_id"));
        tapRow(types, 2);
        Intent type = next(CommodityListActivity.class);
        assertEquals("白酒", type.getStringExtra("title_str"));
        assertEquals("t21", type.getStringExtra("categoryTwo"));

        main.findViewById(R.id.ll_header_content).performClick();
        next(SearchActivity.class);
        main.findViewById(R.id.ll_notice).performClick();
        next(NoticeListActivity.class);
        main.findViewById(R.id.ll_more).performClick();
        // Both links open the same more-goods screen, told apart by the type extra: 0 from
        // ll_more, 1 from ll_moreRush.
        assertEquals(0, next(MoreCommodityListActivity.class).getIntExtra("type", -1));
        main.findViewById(R.id.ll_moreRush).performClick();
        assertEquals(1, next(MoreCommodityListActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void hotListPagesAtTheBottomAndRefreshesFromTheTop() {
        final ScrollView page = main.findViewById(R.id.sv_main_content);
        PullToRefreshView pull = main.findViewById(R.id.main_pull_refresh_view);
        // Scrolling to the content's full height reaches the bottom and loads the next hot page.
        // The list grows from 10 to 13, so page 2 held 3 rows.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        TestShop.waitUntil(() -> count(hot) == 13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("花生油", name(hot, 12));

        // the last page was short: pulling up for more asks nothing
        page.scrollTo(0, page.getChildAt(0).getHeight());
        // A negative dy drags up, the pull-up-for-more gesture. Because page 2 was shorter than
        // page 1, the view answers with a toast instead of a request.
        drag(pull, -150);
        assertEquals("暂无更多热销商品", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.ll_top).performClick();
        // no frames are drawn here: the smooth scroll is stepped as frames would
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each computeScroll call advances the scroller by the fake time that has passed: 20
            // steps of 16 ms give 320 ms, and the assert below shows that this reaches the top.
            page.computeScroll();
        }
        assertEquals(0, page.getScrollY());
        // Pulling down from the top reloads from page 1, so the hot list drops back from 13 rows
        // to 10.
        drag(pull, 150);
        TestShop.waitUntil(() -> count(hot) == 10 && count(rush) == 3 && count(types) == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东北大米", name(hot, 0));
        assertEquals("大米", name(types, 0));
    }

    @Test
    public void failedReloadShowsNoOldRowsAndLeavesNothingSpinning() {
        TestShop.down("product/hotProduct");
        TestShop.down("product/special");
        PullToRefreshView pull = main.findViewById(R.id.main_pull_refresh_view);
        drag(pull, 150);
        // The refresh view's first child is hidden once the pull has ended, even though both
        // reloads failed.
        TestShop.waitUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE);
        // Children are counted rather than adapter items: no stale rows stay on screen.
        assertEquals(0, hot.getChildCount());
        assertEquals(0, rush.getChildCount());
        // a start that gets no hot goods ends its loading dialog as well
        Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** a finger down in the middle, moved by dy in two steps, lifted */
    private static void drag(View layout, float dy) {
        // Idles first, so any pending layout gives the view its height.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Starts at half the view's height. For a height of 800 and a dy of 150, the y values are
        // 400, 475, 550 and 550.
        float y = layout.getHeight() / 2f;
        float[] steps = {y, y + dy / 2, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < steps.length; i++) {
            // Each event takes the current uptime, so the gesture is quick, and it is recycled
            // after dispatch.
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], 10, steps[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
