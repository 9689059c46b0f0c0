package com.solrinex.wk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

/**
 * Test helper: the user's pull gestures on a PullToRefreshLayout holding a list: the list is
 * scrolled to its end (up) or top (down), then a finger goes down, moves 150 px and lifts.
 */
public final class Pull {
    private Pull() {
    }

    public static void up(PullToRefreshLayout layout) {
        AbsListView list = (AbsListView) layout.getChildAt(0);
        list.setSelection(list.getCount() - 1);
        drag(layout, -150);
    }

    public static void down(PullToRefreshLayout layout) {
        ((AbsListView) layout.getChildAt(0)).setSelection(0);
        drag(layout, 150);
    }

    private static void drag(PullToRefreshLayout layout, float dy) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        send(layout, t, MotionEvent.ACTION_DOWN, y);
        send(layout, t, MotionEvent.ACTION_MOVE, y + dy / 2);
        send(layout, t, MotionEvent.ACTION_MOVE, y + dy);
        send(layout, t, MotionEvent.ACTION_UP, y + dy);
    }

    private static void send(PullToRefreshLayout layout, long t, int action, float y) {
        MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 10, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }
}
