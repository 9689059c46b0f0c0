package com.solrinex.wk.main.tab4.allorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shopserver.OrderApi;
import shopserver.Store;

/**
 * Helpers of the order tests: orders of user 1001 made through the shop server (10 x rice at
 * 3.00 plus 5.00 freight: goods 30.00, total 35.00), the screens opened and closed again (their
 * order lists are static), the rows of a list and a pull on it.
 */
public final class OrderShop {
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private OrderShop() {
    }

    /**
     * A new order in this status. Paying is the buying path's job, so a paid order is marked paid
     * in the store; it is shipped through the stand-in's shipping desk path.
     */
    public static JSONObject order(int status) {
        Store store = TestShop.store();
        JSONArray lines = new JSONArray();
        lines.add(OrderApi.line(store, store.find("goods", "id", "g1"), 10, 3.00));
        JSONObject order = OrderApi.newOrder(store, "1001", store.find("addresses", "id", "a1"), lines, 5);
        if (status != OrderApi.TO_PAY) {
            order.put("order_status", OrderApi.TO_SHIP);
        }
        if (status == OrderApi.TO_RECEIVE || status == OrderApi.DONE) {
            post("desk/shipOrder?orderId=" + order.getString("id"));
        }
        if (status == OrderApi.DONE) {
            order.put("order_status", OrderApi.DONE);
        }
        return order;
    }

    private static void post(String path) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Constants.HTTP
                    + "/hn-mobile-api/moapi/" + path).openConnection();
            http.setRequestMethod("POST");
            if (http.getResponseCode() != 200) {
                throw new IllegalStateException(path + " -> " + http.getResponseCode());
            }
            http.disconnect();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** my orders opened as the me tab opens it */
    public static MyOrderActivity myOrders(int type) {
        return open(MyOrderActivity.class, new Intent().putExtra("type", type));
    }

    /** the screen the last click of this activity started */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        return open(screen, intent);
    }

    /** closes every screen opened since the last call, as a user leaving them, once their replies are in */
    public static void closeAll() {
        settle(200);
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** the order list of one page of my orders */
    public static ListView list(MyOrderActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.mLoadListView);
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    public static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** row i of a list as it is drawn when scrolled into view */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the text of a row's button, or null when the row shows none */
    public static String button(View row) {
        View button = row.findViewById(R.id.tv_pay_right);
        return row.findViewById(R.id.ll_btn).getVisibility() == View.VISIBLE
                && button.getVisibility() == View.VISIBLE ? text(row, R.id.tv_pay_right) : null;
    }

    /** the state line the list's pull layout shows in place of the list (loading, empty ...), or "" */
    public static String state(ListView list) {
        ViewGroup layout = (ViewGroup) list.getParent();
        TextView state = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    /** runs the screens a while longer, to see that nothing more arrives */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestShop.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** scrolls to the end of the list and pulls it up by 100 dp, as a user asking for more */
    public static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        TestShop.waitUntil(() -> !list.canScrollVertically(1));
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        float dy = -100 * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
