/*
 * Fills in the shop profile, choosing province, city and county from sheets filled from the
 * server. The saved user must hold the picked areas, the shop name and the joined full address,
 * and the screen must then lead to the review screen. Changing the province must clear the choices
 * below it. A second back press must exit the process.
 */
package com.solrinex.wk.login.perfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.login.CheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PerfectActivityTest {

    /** taps a label, waits for the sheet of areas and picks one by name */
    static void pick(PerfectActivity activity, int label, String name) {
        // The tap opens a dialog whose list is filled only once the areas arrive, so the wait
        // needs a dialog that is showing and already holds the list.
        activity.findViewById(label).performClick();
        TestShop.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.mListView) != null;
        });
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.mListView);
        // Clicks every item whose name matches; the label must then show that name, proving the
        // click chose it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Adress) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(name, ((TextView) activity.findViewById(label)).getText().toString());
    }

    @Test
    public void completeTheProfileWithPickedAreas() {
        TestShop.fresh();
        final PerfectActivity activity = Robolectric.buildActivity(PerfectActivity.class,
                new Intent().putExtra("userId", "1002")).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText("李四");
        ((EditText) activity.findViewById(R.id.et_name)).setText("四季便利店");
        ((EditText) activity.findViewById(R.id.et_address)).setText("中山路8号");
        pick(activity, R.id.et_address_province, "江苏省");
        pick(activity, R.id.et_address_city, "苏州市");
        pick(activity, R.id.et_address_county, "吴中区");
        // another province empties the city and county below it: they are asked for again
        pick(activity, R.id.et_address_province, "广东省");
        // Submitting right after the province change stops at the city, the first field that was
        // cleared.
        activity.findViewById(R.id.ll_login).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // The three picks are redone so that the submission below succeeds with the areas checked
        // at the end.
        pick(activity, R.id.et_address_province, "江苏省");
        pick(activity, R.id.et_address_city, "苏州市");
        pick(activity, R.id.et_address_county, "吴中区");

        activity.findViewById(R.id.ll_login).performClick();
        TestShop.waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        JSONObject user = TestShop.store().find("users", "id", "1002");
        assertEquals("320000 320500 320506", user.getString("province") + " " + user.getString("city") + " " + user.getString("town"));
        assertEquals("四季便利店", user.getString("shopName"));
        // The full address joins the province, city, county and street names without separators.
        assertEquals("江苏省苏州市吴中区中山路8号", user.getString("companyAddress"));
    }

    @Test
    public void secondBackAtAUsersPaceExits() throws Exception {
        TestShop.fresh();
        // No userId extra is given: only the back key is exercised here.
        PerfectActivity activity = Robolectric.buildActivity(PerfectActivity.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // The two presses come 300 ms apart, as a user might press them, and the second must still
        // count.
        Thread.sleep(300);
        // the second press ends the process: caught here instead
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission except process exit, so the exit throws SecurityException here
        // instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press did not try to exit.
            fail("no exit");
        } catch (SecurityException exit) {
            // The activity must already be finishing when the exit is attempted.
            assertTrue(activity.isFinishing());
        } finally {
            // Restored even on failure, so the exit block does not reach later tests in this JVM.
            System.setSecurityManager(previous);
        }
    }
}
