/*
 * Starts the main screen against the seeded server and checks it as a user meets it. Tab taps
 * switch which page in the frame is visible and which icon and label are marked. The version check
 * at start either reports the latest version or offers an update. That update is downloaded
 * through UpdataService, or installed when the package is already on storage. A crash on a worker
 * thread shows a toast, finishes the screen, kills the process and schedules a restart. A
 * connectivity broadcast brings a toast only when no network is active.
 */
package com.solrinex.wk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.widget.versionsup.up.SDCardUtils;
import com.solrinex.wk.widget.versionsup.updataservice.UpdataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import shopserver.Store;

/** The main screen as the app starts it: tabs, version check, back key, crash restart, network. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tab arrays are indexed together: entry i of each belongs to tab i (home, categories,
     * cart, me).
     */
    private static final int[] ICONS = {R.id.iv_bar1, R.id.iv_bar2, R.id.iv_bar3, R.id.iv_bar4};
    private static final int[] LABELS = {R.id.tv_tab01, R.id.tv_tab02, R.id.tv_tab03, R.id.tv_tab04};
    private static final int[] NORMAL = {R.mipmap.tab1_normal, R.mipmap.tab2_normal, R.mipmap.tab3_normal, R.mipmap.tab4_normal};
    private static final int[] SELECTED = {R.mipmap.tab1_selected, R.mipmap.tab2_selected, R.mipmap.tab3_selected, R.mipmap.tab4_selected};
    /** a view that only the tab's own page holds: home, categories, cart, me */
    private static final int[] PAGES = {R.id.main_pull_refresh_view, R.id.tools, R.id.list_shopping_cart, R.id.ll_set};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A tab counts as shown when the frame children holding its page's marker view are the visible
     * ones. Its icon must be the selected drawable and its label must use colorPrimaryDark. Every
     * other tab needs its normal icon and a color999 label.
     */
    private static void assertTabShown(MainActivity main, int tab) {
        ViewGroup frame = main.findViewById(R.id.mainFrameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View page = frame.getChildAt(i);
            // Pages are found by their marker view rather than by position, so the order in which
            // children were added does not matter.
            boolean own = page.findViewById(PAGES[tab]) != null;
            assertEquals("page " + i, own, page.getVisibility() == View.VISIBLE);
        }
        for (int i = 0; i < 4; i++) {
            ImageView icon = main.findViewById(ICONS[i]);
            assertEquals(i == tab ? SELECTED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int color = main.getResources().getColor(i == tab ? R.color.colorPrimaryDark : R.color.color999);
            assertEquals(color, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void eachTabShowsOnItsTapWithItsIconAndLabelMarked() {
        TestShop.fresh();
        MainActivity main = start();
        assertTabShown(main, 0);
        // Ends on tab 0, so switching back to the first tab is checked too.
        for (int tab : new int[]{1, 2, 3, 0}) {
            // the tab row around the icon calls LL1..LL4
            ((View) main.findViewById(ICONS[tab]).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTabShown(main, tab);
        }
    }

    /**
     * Waits for a showing AlertDialog, since the version reply arrives asynchronously after start.
     */
    private static Dialog updateDialog() {
        TestShop.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** the download service started, passing over the one AMap starts for itself */
    private static Intent updataService(MainActivity main) {
        // Drains the queue of started services, so each call uses up what it looked at and a later
        // call sees only services started since then.
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            if (UpdataService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** FileProvider keeps the folders of the first test that used it, Robolectric gives each test its own */
    private static void forgetFileProviderRoots() throws Exception {
        // Empties the static sCache by reflection, so the next lookup builds its roots from the
        // current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void versionIsCheckedAtStart() throws Exception {
        Store store = TestShop.fresh();
        start();
        TestShop.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date app gets only a toast and no update dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // a package downloaded by an earlier run would be offered at once
        File apk = new File(SDCardUtils.getRootDirectory() + UpdataService.DOWNLOADPATH + "1.1hhhn.apk");
        // Deleting any leftover file first makes the dialog offer a download rather than an
        // install.
        apk.delete();
        // Raises the server's version record so the next start offers 1.1; with versionForce 1 the
        // cancel button is hidden.
        JSONObject version = store.object("version");
        version.put("versionNum", "1.1");
        version.put("versionCode", 2);
        version.put("versionForce", 1);
        version.put("apk", "app/wk-1.1.apk");
        // A second start runs the version check again, against the edited record.
        MainActivity main = start();
        Dialog dialog = updateDialog();
        assertEquals("最新版本：1.1", text(dialog, R.id.tv_update_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_id_cancel).getVisibility());
        dialog.findViewById(R.id.btn_update_id_ok).performClick();
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        Intent download = updataService(main);
        // The download URL ends with the apk path from the version record.
        assertTrue(download.getStringExtra("updataUrl").endsWith("/app/wk-1.1.apk"));

        // the package is already downloaded: it is offered for install
        apk.getParentFile().mkdirs();
        // Writes the server's own package bytes to the download path, so the next start finds the
        // package already downloaded.
        Files.write(apk.toPath(), store.files.get("app/wk-1.1.apk"));
        main = start();
        dialog = updateDialog();
        assertEquals("新版本已经下载，是否安装？", text(dialog, R.id.tv_update_msg_size));
        assertEquals("立即安装", ((Button) dialog.findViewById(R.id.btn_update_id_ok)).getText().toString());
        // Cleared on both sides of the install tap, so the tap resolves roots for this test and
        // leaves none behind.
        forgetFileProviderRoots();
        dialog.findViewById(R.id.btn_update_id_ok).performClick();
        forgetFileProviderRoots();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing starts no download service.
        assertNull(updataService(main));
        apk.delete();
    }

    @Test
    public void firstBackAsksForASecond() {
        TestShop.fresh();
        MainActivity main = start();
        // only the first press: the second ends the process
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // One press only shows the hint, and the screen stays open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void crashTellsTheUserClosesTheScreensAndRestartsTheApp() throws Exception {
        TestShop.fresh();
        MainActivity main = start();
        // Waits until the three seeded categories are listed, so the crash comes after the startup
        // requests are done.
        TestShop.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.tools)).getChildCount() == 3);

        // An exception left uncaught on a separate thread reaches the default uncaught-exception
        // handler, not this test.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        worker.setDaemon(true);
        worker.start();
        // join returns after the handler has run on the worker; the toast is then waited for on
        // the main looper.
        worker.join();
        TestShop.waitUntil(() -> "手机内存不足,即将重启.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.isFinishing());
        // The handler's first log entry under tag CatchExcep carries the thrown exception.
        assertEquals("crash", ShadowLog.getLogsForTag("CatchExcep").get(0).throwable.getMessage());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The restart is scheduled as an RTC alarm, which is fired here by hand.
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.type);
        alarms.fireAlarm(restart);
        // The alarm starts the activity from the application context, so it is looked up there and
        // not on the old screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // the restarted screen, in the same process, lists the categories once
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup tools = again.findViewById(R.id.tools);
        // The count is read only after the first children appear; six would mean the list was
        // filled twice.
        TestShop.waitUntil(() -> tools.getChildCount() > 0);
        assertEquals(3, tools.getChildCount());
    }

    @Test
    public void lostNetworkIsToldToTheUser() {
        TestShop.fresh();
        MainActivity main = start();
        // The version toast is waited for first, so it is the latest toast before the network
        // broadcasts.
        TestShop.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // While a network is still active the broadcast adds no toast, so the latest toast stays
        // the same.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // With no active network, the next connectivity broadcast must report the lost connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestShop.waitUntil(() -> "网络连接已断开，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }
}
