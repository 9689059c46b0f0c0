/*
 * Robolectric tests of the settings screen: checking for a newer version, downloading it through
 * UpdataService and offering the install, the toast when no update is offered, and a password
 * change that logs the user out and back in with the new password. It also covers logging out,
 * which clears the stored user and sends broadcasts, and sharing to WeChat when it is not
 * installed. open logs in user 1001 before building the screen, so each test calls TestShop.fresh
 * first to set up the store that login relies on.
 */
package com.solrinex.wk.main.tab4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.solrinex.wk.widget.versionsup.up.SDCardUtils;
import com.solrinex.wk.widget.versionsup.updataservice.UpdataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Logs in first so the screen is built with a user present.
     */
    private SettingActivity open() {
        TestShop.login("1001");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** taps "检查更新" and waits for the update dialog other than the one given */
    private static Dialog checkForUpdate(SettingActivity settings, final Dialog before) {
        settings.findViewById(R.id.ll_update).performClick();
        // Passing the previous dialog makes a second check wait for a new AlertDialog instead of
        // returning the old one. The first check passes null.
        TestShop.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Store store = TestShop.fresh();
        // Writes the version record that the check reads. The assertions below show that, with
        // this record, the dialog hides its cancel button.
        JSONObject version = store.object("version");
        version.put("versionNum", "1.1");
        version.put("versionCode", 2);
        version.put("versionForce", 1);
        version.put("apk", "app/wk-1.1.apk");
        SettingActivity settings = open();

        Dialog dialog = checkForUpdate(settings, null);
        assertEquals("最新版本：1.1", text(dialog, R.id.tv_update_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_id_cancel).getVisibility());
        // Confirming the dialog shows a toast and asks for the download service to start.
        dialog.findViewById(R.id.btn_update_id_ok).performClick();
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(UpdataService.class.getName(), start.getComponent().getClassName());
        // Android starts the service the app asked for
        Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1);
        // The download finishes asynchronously, and the install screen is started when it does.
        TestShop.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is the version number followed by hhhn.apk, so version 1.1 gives
        // 1.1hhhn.apk under the download path.
        File apk = new File(SDCardUtils.getRootDirectory() + UpdataService.DOWNLOADPATH + "1.1hhhn.apk");
        // The downloaded file holds exactly the bytes the store serves for the apk path.
        assertArrayEquals(store.files.get("app/wk-1.1.apk"), Files.readAllBytes(apk.toPath()));

        // checked again, the downloaded package is offered for install at once
        Dialog again = checkForUpdate(settings, dialog);
        assertEquals("新版本已经下载，是否安装？", text(again, R.id.tv_update_msg_size));
        assertEquals("立即安装", ((Button) again.findViewById(R.id.btn_update_id_ok)).getText().toString());
        again.findViewById(R.id.btn_update_id_ok).performClick();
        // The second check finds the file already downloaded. Confirming starts the install with
        // the same URI and starts no new download service.
        assertEquals(install.getData(), shadowOf(settings).getNextStartedActivity().getData());
        assertNull(shadowOf(settings).getNextStartedService());
    }

    @Test
    public void sameVersionIsTheNewest() {
        TestShop.fresh();
        SettingActivity settings = open();
        settings.findViewById(R.id.ll_update).performClick();
        // With the version record as fresh leaves it, the check ends in this toast and no update
        // dialog.
        TestShop.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void changedPasswordLeadsToLoggingInAgainWithIt() {
        Store store = TestShop.fresh();
        SettingActivity settings = open();
        settings.findViewById(R.id.ll_uppwd).performClick();
        ShadowActivity.IntentForResult start = shadowOf(settings).getNextStartedActivityForResult();
        // The password screen is opened with request code 1.
        assertEquals(1, start.requestCode);
        final UpPwdActivity upPwd = Robolectric.buildActivity(UpPwdActivity.class, start.intent).setup().get();
        upPwd.findViewById(R.id.tv_getCode).performClick();
        TestShop.waitUntil(() -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the store's smsCodes entry for the logged-in account's phone.
        String code = store.find("smsCodes", "phone", "13800138000").getString("code");
        ((TextView) upPwd.findViewById(R.id.et_code)).setText(code);
        ((EditText) upPwd.findViewById(R.id.et_pwd)).setText("abc123");
        upPwd.findViewById(R.id.btn_ok).performClick();
        TestShop.waitUntil(upPwd::isFinishing);

        // Hands the password screen's result back by hand. The settings screen then clears the
        // user, broadcasts, finishes and opens login.
        shadowOf(settings).receiveResult(start.intent, shadowOf(upPwd).getResultCode(), shadowOf(upPwd).getResultIntent());
        assertNull(SharePreferencesUser.getBean(settings, Constants.USER));
        assertTrue(broadcasts().contains(Constants.MBroadcastReceiver));
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.ll_login).performClick();
        TestShop.waitUntil(login::isFinishing);
        // Logging in with the new password gives back user 1001, which proves the password changed
        // for that account.
        assertEquals("1001", ((User) SharePreferencesUser.getBean(login, Constants.USER)).getUid());
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // Collects every broadcast action sent so far, in the order they were sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    @Test
    public void logOutClearsTheUserAndTellsTheOtherScreens() {
        TestShop.fresh();
        SettingActivity settings = open();
        View logout = settings.findViewById(R.id.btn_esc);
        // The logout button is shown while logged in. A screen built after logout hides it.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertNull(SharePreferencesUser.getBean(settings, Constants.USER));
        assertTrue(broadcasts().contains(Constants.MBroadcastReceiver));
        assertTrue(broadcasts().contains(Constants.MBroadcastReceiverCart));
        assertTrue(settings.isFinishing());
        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_esc).getVisibility());
    }

    @Test
    public void shareWithoutWeChatAsksToInstallIt() {
        TestShop.fresh();
        SettingActivity settings = open();
        // Each pass reopens the share sheet before tapping one of the two rows.
        for (int row : new int[]{R.id.ll_share_wx, R.id.ll_share_pyq}) {
            settings.findViewById(R.id.ll_share).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(row).performClick();
            // Tapping a row closes the sheet even though the share cannot go ahead.
            assertFalse(sheet.isShowing());
            assertEquals("请检查并安装微信最新版本", ShadowToast.getTextOfLatestToast());
        }
        // One toast per row and no others.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
