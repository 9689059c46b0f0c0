/*
 * Checks the sample order page Order05Fragment hosted in TExtActivity: two rows on first load, a
 * pull up at the end appending two more, a pull down at the top going back to two, and a row tap
 * starting StartPaymentActivity. Gestures go through pull, which plays a whole touch sequence on
 * the list's layout and then drains the main looper.
 */
package com.solrinex.wk.main.tab4.allorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.tab4.TExtActivity;
import com.solrinex.wk.main.tab4.allorder.activity.StartPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Order05FragmentTest {

    @Test
    public void sampleOrdersPageRefreshAndOpenPayment() {
        TestShop.fresh();
        TExtActivity host = Robolectric.buildActivity(TExtActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling the main looper then runs the work it
        // posted, so the first page is in the adapter.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Order05Fragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) host.findViewById(R.id.mLoadListView);
        View layout = host.findViewById(R.id.activity_list);
        assertEquals(2, list.getAdapter().getCount());

        // every load more appends the same two sample orders; a refresh leaves two again
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger moves up from y 400 to 200 with the last row selected, a load more: 2 + 2 = 4
        // rows.
        pull(layout, 400, 200);
        assertEquals(4, list.getAdapter().getCount());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving down from 100 to 300 at the top is a refresh, which replaces the four rows with
        // the two sample ones.
        pull(layout, 100, 300);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(StartPaymentActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static void pull(View view, float y0, float y1) {
        // Down, two moves and up, each 10 ms apart on one timeline; for 400 to 200 the middle move
        // lands at y 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
