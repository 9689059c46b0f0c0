/*
 * Robolectric tests of the password screen in two modes. Opened from login, the phone is typed in
 * and the ll_dq row is hidden. Opened while logged in, the phone field is hidden and the stored
 * phone is shown. The newPassword helper requests a code, reads it back from the store, submits
 * the new password and checks that the store holds its MD5.
 */
package com.solrinex.wk.main.tab4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpPwdActivityTest {

    /** gets a code for the shown account, types it with the new password and confirms */
    private static void newPassword(final UpPwdActivity activity, String phone, String pwd) {
        // The code goes to the phone the screen is using. The helper looks it up by the phone it
        // is given, so the two must match.
        activity.findViewById(R.id.tv_getCode).performClick();
        TestShop.waitUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = TestShop.store().find("smsCodes", "phone", phone).getString("code");
        ((TextView) activity.findViewById(R.id.et_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_ok).performClick();
        TestShop.waitUntil(() -> activity.isFinishing());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The store keeps MD5Util.md5 of the plain password, not the password itself.
        assertEquals(MD5Util.md5(pwd), TestShop.store().find("users", "phone", phone).getString("password"));
    }

    @Test
    public void resetFromLoginAndChangeWhenLoggedIn() {
        TestShop.fresh();
        // forgotten (type 0, from the login screen): the phone is typed
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.up_pwd).performClick();
        // The reset screen is built from the intent the login screen started, so it receives
        // whatever extras login put on it.
        Intent reset = shadowOf(login).getNextStartedActivity();
        UpPwdActivity forgot = Robolectric.buildActivity(UpPwdActivity.class, reset).setup().get();
        assertEquals(View.GONE, forgot.findViewById(R.id.ll_dq).getVisibility());
        ((EditText) forgot.findViewById(R.id.et_phone)).setText("13800138001");
        newPassword(forgot, "13800138001", "654321");

        // change (type 1, logged in): the stored account's phone is used
        TestShop.login("1001");
        // Built without an intent while logged in, so the screen uses the stored account.
        UpPwdActivity change = Robolectric.buildActivity(UpPwdActivity.class).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.et_phone).getVisibility());
        assertEquals("13800138000", ((TextView) change.findViewById(R.id.tv_userPhone)).getText().toString());
        newPassword(change, "13800138000", "111111");
        // Change mode returns result code 1. This result is not checked for reset mode.
        assertEquals(1, shadowOf(change).getResultCode());
    }
}
