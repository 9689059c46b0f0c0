/*
 * Registers a new phone number end to end against the seeded server. A code is requested and read
 * back from the server's store, and a wrong code is refused. The right code then creates a user
 * whose password is stored as its MD5 hash, and the screen leads to the profile screen. A second
 * test opens the user agreement in the H5 page.
 */
package com.solrinex.wk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.h5.LinkH5Activity;
import com.solrinex.wk.login.perfect.PerfectActivity;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * A new register screen for each test, built after the server is reseeded.
     */
    private RegisterActivity activity;

    @Before
    public void open() {
        TestShop.fresh();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithTheIssuedCodeLeadsToTheProfile() {
        type(R.id.et_phone, "13900139000");
        final TextView getCode = activity.findViewById(R.id.tv_getCode);
        getCode.performClick();
        TestShop.waitUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // the 60 s countdown runs on the button
        assertTrue(getCode.getText().toString().endsWith("s"));
        // While the countdown runs, the button refuses clicks.
        assertFalse(getCode.isClickable());
        // The code is taken from the server's store, as a user would receive it, and it must also
        // appear in the server's log.
        String code = TestShop.store().find("smsCodes", "phone", "13900139000").getString("code");
        assertTrue(TestShop.store().log.toString().contains(code));

        // A wrong code; the step assumes the issued code is not 000000.
        type(R.id.et_code, "000000");
        type(R.id.et_pwd, "abc123");
        activity.findViewById(R.id.ll_login).performClick();
        TestShop.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Same phone and password, now with the issued code; the screen finishes once registration
        // succeeds.
        type(R.id.et_code, code);
        activity.findViewById(R.id.ll_login).performClick();
        TestShop.waitUntil(() -> activity.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = TestShop.store().find("users", "phone", "13900139000");
        assertEquals(MD5Util.md5("abc123"), user.getString("password"));
        assertEquals(101303, user.getIntValue("isAudit"));
        // The profile screen receives the new user's server id as userId.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerfectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getString("id"), next.getStringExtra("userId"));
    }

    @Test
    public void agreementOpensInTheH5Page() throws Exception {
        activity.findViewById(R.id.tv_agreement).performClick();
        Intent h5 = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkH5Activity.class.getName(), h5.getComponent().getClassName());

        LinkH5Activity page = Robolectric.buildActivity(LinkH5Activity.class, h5).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = page.findViewById(R.id.mWebView);
        // The WebView itself must load the agreement URL; the fetch below checks what is served
        // there.
        assertEquals(Constants.userAgreement, shadowOf(web).getLastLoadedUrl());
        // what the page shows
        try (InputStream in = new URL(Constants.userAgreement).openStream()) {
            // The \A delimiter makes next() return the whole stream as one string.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("<title>用户协议</title>"));
        }
    }
}
