/*
 * Drives the main screen's fourth tab under Robolectric and checks that its header and rows depend
 * on whether a user is logged in, and what its contact rows start. Each test resets the shop with
 * TestShop.fresh() and builds the main screen through openMe. It then clicks views and reads the
 * next started activity, the latest dialog or the latest toast. The logged-in half needs a stored
 * login first, then the Constants.MBroadcastReceiver broadcast, in that order.
 */
package com.solrinex.wk.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.main.MainActivity;
import com.solrinex.wk.main.tab4.allorder.MyOrderActivity;
import com.solrinex.wk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab, reached from the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class TabFragment04Test {
    /**
     * The main screen that openMe builds; tap and the tests read views from it, so openMe must run
     * first.
     */
    private MainActivity main;

    private void openMe() {
        // setup() takes the activity through create, start and resume, so its tab bar exists
        // before the click below.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_bar4).getParent()).performClick();
    }

    /**
     * Clicks a row and returns the intent that click started. getNextStartedActivity gives null
     * when nothing was started, so callers only use it where a screen is expected.
     */
    private Intent tap(int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void headerFollowsTheLoginAndRowsAreBehindIt() {
        TestShop.fresh();
        openMe();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_personal_n).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_personal).getVisibility());
        assertEquals(LoginActivity.class.getName(), tap(R.id.ll_allOrder_dfh).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(R.id.ll_personal_n).getComponent().getClassName());

        // the login screen stores the user and tells the other screens
        TestShop.login("1001");
        main.sendBroadcast(new Intent(Constants.MBroadcastReceiver));
        final ImageView head = main.findViewById(R.id.iv_head);
        // The head image being set marks the end of the refresh that the broadcast started, so the
        // checks below don't race it.
        TestShop.waitUntil(() -> head.getDrawable() != null);
        assertEquals(View.GONE, main.findViewById(R.id.ll_personal_n).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_personal).getVisibility());
        assertEquals("小王", ((TextView) main.findViewById(R.id.tv_userNickName)).getText().toString());
        Intent orders = tap(R.id.ll_allOrder_dfh);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The order row passes type 2 to the order screen.
        assertEquals(2, orders.getIntExtra("type", -1));
    }

    @Test
    public void contactSheetDialsAndOfficialAccountNeedsWeChat() {
        TestShop.fresh();
        openMe();
        main.findViewById(R.id.ll_lxkf).performClick();
        // getLatestDialog returns the sheet that the contact row has just shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("联系客服", ((TextView) sheet.findViewById(R.id.tv_sheet_title)).getText().toString());
        sheet.findViewById(R.id.tv_sheet_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constants.contactUp, dial.getDataString());

        main.findViewById(R.id.ll_gzh).performClick();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }
}
