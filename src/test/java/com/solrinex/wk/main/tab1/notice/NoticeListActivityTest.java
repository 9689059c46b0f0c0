/*
 * Checks the notice list screen: notices paged ten at a time by pull-up, a tapped notice opening
 * the H5 screen on its detail URL, a pull-down without network, and a refused load-more. The first
 * test builds its own screen. The other two share open, which sets the list and layout fields and
 * waits for page 1, so they must call it before using those fields. The H5 page is also fetched
 * directly through URL to check the server's HTML for the notice.
 */
package com.solrinex.wk.main.tab1.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinex.wk.Pull;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.h5.LinkH5Activity;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    /**
     * Static and taking any view, so it reads from the screen's decor view and from a row built by
     * the adapter alike.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesPagedOpenTheirPage() throws Exception {
        TestShop.fresh();
        // as the home tab's notice line opens it: no extras
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        assertEquals("货牛动态", text(notices.getWindow().getDecorView(), R.id.tv_title));
        final ListView list = notices.findViewById(R.id.mLoadListView);
        TestShop.waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);
        // The row is built through the adapter with no view to reuse, so its texts can be read
        // without the list laying it out.
        View first = list.getAdapter().getView(0, null, list);
        // The newest notice, number 12, comes first, so number 1 ends up last.
        assertEquals("平台公告12 第12条公告的摘要 2018-03-12 10:00:00", text(first, R.id.tv_title) + " "
                + text(first, R.id.tv_address) + " " + text(first, R.id.tv_time));

        Pull.up(notices.findViewById(R.id.activity_list));
        // Twelve notices in all: page 2 adds two, a short page, so the next pull-up toasts.
        TestShop.waitUntil(() -> list.getCount() == 12);
        Pull.up(notices.findViewById(R.id.activity_list));
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());

        // the oldest notice, last row of page 2
        list.performItemClick(null, 11, 11);
        Intent h5 = shadowOf(notices).getNextStartedActivity();
        assertEquals(LinkH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(Constants.NOTICEdetails + "n1", h5.getStringExtra("url"));
        // The started intent goes to a real LinkH5Activity, to check its title and the URL its
        // WebView loads.
        LinkH5Activity page = Robolectric.buildActivity(LinkH5Activity.class, h5).setup().get();
        assertEquals("货牛动态", text(page.getWindow().getDecorView(), R.id.tv_title));
        WebView web = page.findViewById(R.id.mWebView);
        assertEquals(Constants.NOTICEdetails + "n1", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(Constants.NOTICEdetails + "n1").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("<title>平台公告1</title>") && html.contains("第1条公告的摘要"));
        }
    }

    /**
     * Set by open for the last two tests; the first test uses locals instead.
     */
    private ListView list;
    private PullToRefreshLayout layout;

    private void open() {
        TestShop.fresh();
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        list = notices.findViewById(R.id.mLoadListView);
        layout = notices.findViewById(R.id.activity_list);
        TestShop.waitUntil(() -> list.getAdapter() != null && list.getCount() == 10);
    }

    /** a pull-down without network ends its header and shows the failure; the next pull-down loads again */
    @Test
    public void refreshWithoutNetwork() {
        open();
        TestShop.down("dynamic/dynamicList");
        Pull.down(layout);
        // Child 3 of the layout is the state text, which must show the network-error message.
        final TextView state = (TextView) layout.getChildAt(3);
        TestShop.waitUntil(() -> state.getVisibility() == View.VISIBLE && "网络错误，下拉重试".equals(state.getText().toString()));
        // Child 1, the header, is gone, so the failed refresh doesn't leave it showing.
        assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
        TestShop.fresh();
        Pull.down(layout);
        // After fresh, the second pull-down loads page 1 again and the list is visible with ten
        // rows.
        TestShop.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 10);
    }

    /** a refused load-more ends its footer and keeps the page: the next pull-up brings page 2 */
    @Test
    public void refusedLoadMore() {
        open();
        TestShop.refuse("dynamic/dynamicList", "系统繁忙");
        Pull.up(layout);
        TestShop.waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, layout.getChildAt(2).getVisibility());
        TestShop.fresh();
        Pull.up(layout);
        // The refused attempt left the page where it was, so this pull-up brings page 2 and twelve
        // rows.
        TestShop.waitUntil(() -> list.getCount() == 12);
    }
}
