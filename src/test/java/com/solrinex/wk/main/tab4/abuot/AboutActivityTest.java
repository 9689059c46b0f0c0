/*
 * Drives the settings and about screens under Robolectric against the test shop server, with a
 * fresh store and user 1001 logged in. Each link row must start LinkH5Activity with its title and
 * url extras, and that url must serve a page carrying the same title. The call row's sheet must
 * start a dial intent for the contact number.
 */
package com.solrinex.wk.main.tab4.abuot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.h5.LinkH5Activity;
import com.solrinex.wk.main.tab4.SettingActivity;
import com.solrinex.wk.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** the page a row opens: LinkH5Activity with its title, and the server serves the page */
    private static void opensPage(android.app.Activity from, int row, String title, String url) throws Exception {
        from.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // click's intent is read before the next click.
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(LinkH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        assertEquals(url, page.getStringExtra("url"));
        // The page is fetched over a real connection, so the server must answer here; an
        // IOException fails the test.
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes Scanner return the whole stream as one token; an empty body
            // would make next() throw NoSuchElementException.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The html is the failure message, so a mismatch prints the page that was served.
            assertTrue(html, html.contains("<title>" + title + "</title>"));
        }
    }

    @Test
    public void aboutShowsItsPagesAndTheCallSheetDials() throws Exception {
        // The store is reset and user 1001 logged in before the first screen is built.
        TestShop.fresh();
        TestShop.login("1001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        opensPage(settings, R.id.ll_er, "二维码", Constants.ERCODE);
        settings.findViewById(R.id.ll_about).performClick();
        Intent start = shadowOf(settings).getNextStartedActivity();
        // The about screen is built from the exact intent the settings click started, so whatever
        // extras that click put on it reach the screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, start).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
        opensPage(about, R.id.ll_userAgreement, "用户协议", Constants.userAgreement);
        opensPage(about, R.id.ll_CompanyIntroduction, "关于我们", Constants.ABUT);

        about.findViewById(R.id.ll_call).performClick();
        // getLatestDialog returns the last dialog shown, which here is the sheet the call row
        // opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("联系我们", ((TextView) sheet.findViewById(R.id.tv_sheet_title)).getText().toString());
        sheet.findViewById(R.id.tv_sheet_call).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constants.contactUp, dial.getDataString());
    }
}
