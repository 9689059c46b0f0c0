/*
 * Logs in against the seeded server with accounts in different audit states and checks where each
 * login leads. An approved user is stored and broadcast, and one needing a profile goes to the
 * profile screen. One under review goes to the review screen, and a wrong password only shows the
 * server's message. The eye icon must also toggle password masking on both account screens.
 */
package com.solrinex.wk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.login.perfect.PerfectActivity;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void seed() {
        TestShop.fresh();
    }

    /**
     * Opens a fresh login screen, fills both fields and taps login; the request runs
     * asynchronously, so callers wait for its result.
     */
    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.ll_login).performClick();
        return activity;
    }

    private static Intent leadsTo(final LoginActivity activity) {
        // Each login that navigates finishes the screen, so finishing marks the reply as handled;
        // a null next activity means the screen just returned to its caller.
        TestShop.waitUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void serverAuditDecidesWhereLoginLeads() {
        // approved: the user is stored, "android" and "Cart" are broadcast, back to the caller
        LoginActivity approved = logIn("13800138000", "123456");
        assertNull(leadsTo(approved));
        // Values match the seed user for this phone: id 1001, isLogin 2, balance 88.5.
        User user = (User) SharePreferencesUser.getBean(approved, Constants.USER);
        assertEquals("1001", user.getUid());
        assertEquals(2, user.getIsLogin());
        assertEquals(88.5, user.getRrb(), 0.001);
        List<String> actions = new ArrayList<>();
        // Collects every broadcast action sent, so the order of broadcasts and any extra ones do
        // not matter.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("android") && actions.contains("Cart"));

        // profile needed: the profile screen, for this user
        Intent perfect = leadsTo(logIn("13800138001", "123456"));
        assertEquals(PerfectActivity.class.getName(), perfect.getComponent().getClassName());
        assertEquals("1002", perfect.getStringExtra("userId"));

        // under review
        Intent check = leadsTo(logIn("13800138002", "123456"));
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("审核中", ShadowToast.getTextOfLatestToast());

        // a wrong password: the server's message, no user stored
        SharePreferencesUser.getclear(approved, Constants.USER);
        final LoginActivity wrong = logIn("13800138000", "654321");
        // The toast is the only visible result of this reply, so the wait is on it.
        TestShop.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharePreferencesUser.getBean(wrong, Constants.USER));

        // one empty field: told at once, nothing sent
        int requests = TestShop.store().log.size();
        logIn("13800138000", " ");
        // Read straight away without waiting, since the validation toast appears during the click
        // itself.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, TestShop.store().log.size());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The same toggle is checked on both screens, each clicked twice to show and then mask
        // again.
        for (android.app.Activity activity : new android.app.Activity[]{login, register}) {
            EditText pwd = activity.findViewById(R.id.et_pwd);
            activity.findViewById(R.id.iv_visual).performClick();
            assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
            // still a text field: the normal keyboard stays
            assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType() & InputType.TYPE_MASK_CLASS);
            activity.findViewById(R.id.iv_visual).performClick();
            assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }
}
