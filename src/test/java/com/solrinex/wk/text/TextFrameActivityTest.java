/*
 * Exercises TextFrameActivity's three demo controls. The area label opens a BottomDialog region
 * picker that is stepped through four levels loaded from the server. The loading label shows a
 * LoadDialog, and the warning label shows a DelDialog whose OK button toasts and closes it. pick
 * and position find an area by name in whatever level the picker's list shows at the time.
 */
package com.solrinex.wk.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.widget.dialog.DelDialog;
import com.solrinex.wk.widget.dialog.LoadDialog;
import com.solrinex.wk.widget.select_address.widget.BottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextFrameActivityTest {

    @Test
    public void regionPickerFillsLabelLoadingDialogShowsConfirmToasts() {
        TestShop.fresh();
        TextFrameActivity activity = Robolectric.buildActivity(TextFrameActivity.class).setup().get();
        TextView area = (TextView) activity.findViewById(R.id.tv_selector_area);

        area.performClick();
        // getLatestDialog returns the most recently shown dialog, so each check reads it right
        // after the click that opens it.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof BottomDialog && picker.isShowing());
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // Four levels, one after another: each tap loads the next level into the same list, and
        // the last one fills the label and closes the picker.
        for (String name : new String[]{"江苏省", "南京市", "玄武区", "新街口街道"}) {
            pick(list, name);
        }
        assertEquals("江苏省南京市玄武区新街口街道", area.getText().toString());
        assertFalse(picker.isShowing());

        activity.findViewById(R.id.tv_dialoging).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.tv_warning).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DelDialog && confirm.isShowing());
        confirm.findViewById(R.id.rl_ok).performClick();
        assertEquals("确定", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());
    }

    /** waits for the level's areas from the server, then taps the one with this name */
    private static void pick(final ListView list, final String name) {
        // Each level arrives from the server asynchronously, so the name is polled for before its
        // position is used.
        TestShop.waitUntil(() -> position(list.getAdapter(), name) >= 0);
        int position = position(list.getAdapter(), name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int position(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are String arrays with the display name at index 1; -1 means the name is not
            // in the current level yet.
            if (name.equals(((String[]) adapter.getItem(i))[1])) {
                return i;
            }
        }
        return -1;
    }
}
