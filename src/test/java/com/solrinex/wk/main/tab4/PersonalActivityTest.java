/*
 * Robolectric tests of the profile screen. An avatar is picked through the image picker, uploaded
 * to the store, saved into the stored user and announced by a broadcast. A nickname is changed
 * through the rename screen, where a too-short name is refused. A failed upload still closes the
 * loading dialog. Results between screens are delivered by hand with receiveResult. The store's
 * files map and request log confirm the upload and the later image fetch. The third test changes
 * the static upload address and puts it back in a finally block, so other tests still see the
 * original value.
 */
package com.solrinex.wk.main.tab4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.imnjh.imagepicker.PickerActivity;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Test
    public void newAvatarIsPickedUploadedAndShownFromTheServer() throws Exception {
        Store store = TestShop.fresh();
        TestShop.login("1001");
        // Two PNGs go into the public pictures directory, which is why the picker grid is expected
        // to show exactly two items.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File red = new File(pictures, "red.png");
        File blue = new File(pictures, "blue.png");
        // The two files get different colours, so their bytes differ. Comparing the uploaded bytes
        // therefore proves which file was sent.
        write(red, Store.png(0xFF0000));
        write(blue, Store.png(0x0000FF));

        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.ll_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        assertEquals(2, grid.getCount());
        // The grid order is not fixed, so the test finds red's position before tapping it.
        int at = red.getAbsolutePath().equals(grid.getItemAtPosition(0)) ? 0 : 1;
        grid.performItemClick(null, at, at);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Handing the picker's result to the profile is what starts the upload.
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        TestShop.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String path = store.find("users", "id", "1001").getString("headProtrait");
        // The store keeps uploads under the upload/ prefix, and the user record now points at that
        // path.
        assertTrue(path.startsWith("upload/"));
        assertArrayEquals(Files.readAllBytes(red.toPath()), store.files.get(path));
        // The locally stored user takes the server path as its image.
        assertEquals(path, ((User) SharePreferencesUser.getBean(personal, Constants.USER)).getUserImg());
        assertEquals(Constants.MBroadcastReceiver, lastBroadcast());

        // the profile opened again shows the head fetched from the server's path
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        final ImageView head = again.findViewById(R.id.iv_head);
        // A freshly built profile loads the head image. Once a drawable appears, the store log
        // must show a request for exactly that path.
        TestShop.waitUntil(() -> head.getDrawable() != null);
        assertTrue(store.log.contains("image " + path));
    }

    @Test
    public void nicknameIsChangedOnTheServerAndATooShortOneIsRefused() throws Exception {
        Store store = TestShop.fresh();
        TestShop.login("1001");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.ll_upName).performClick();
        ShadowActivity.IntentForResult start = shadowOf(personal).getNextStartedActivityForResult();
        // The rename screen is opened with request code 4, while the success result it returns
        // uses code 1.
        assertEquals(4, start.requestCode);
        final UpNameActivity upName = Robolectric.buildActivity(UpNameActivity.class, start.intent).setup().get();
        EditText name = upName.findViewById(R.id.et_name);
        // The field is prefilled with the current nickname.
        assertEquals("小王", name.getText().toString());

        // Counted with its spaces this would be 3 characters, which fits 2 to 12. It is refused
        // anyway, so the length is counted without the spaces, leaving 1 character.
        name.setText(" 王 ");
        upName.findViewById(R.id.ll_ok).performClick();
        assertEquals("用户昵称为2-12个字符", ShadowToast.getTextOfLatestToast());
        name.setText("小王便利店");
        upName.findViewById(R.id.ll_ok).performClick();
        TestShop.waitUntil(upName::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小王便利店", store.find("users", "id", "1001").getString("nickName"));
        assertEquals(1, shadowOf(upName).getResultCode());

        // Hands the rename result back by hand, after which the profile shows the new name and
        // sends the broadcast.
        shadowOf(personal).receiveResult(start.intent, 1, shadowOf(upName).getResultIntent());
        assertEquals("小王便利店", ((TextView) personal.findViewById(R.id.tv_userNickName)).getText().toString());
        assertEquals(Constants.MBroadcastReceiver, lastBroadcast());

        // a new head afterwards on the same screen keeps the new nickname in the stored user
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        write(head, Store.png(0x00FF00));
        // The tap is still needed so that a started-for-result request exists to answer.
        personal.findViewById(R.id.ll_head).performClick();
        java.util.ArrayList<String> chosen = new java.util.ArrayList<String>();
        chosen.add(head.getAbsolutePath());
        shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", chosen));
        TestShop.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the avatar upload, the stored user still carries the nickname changed earlier
        // rather than an older one.
        assertEquals("小王便利店", ((User) SharePreferencesUser.getBean(personal, Constants.USER)).getUserNickname());
    }

    @Test
    public void aFailedUploadClosesTheLoading() throws Exception {
        TestShop.fresh();
        TestShop.login("1001");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        write(head, Store.png(0x00FF00));
        java.util.ArrayList<String> chosen = new java.util.ArrayList<String>();
        chosen.add(head.getAbsolutePath());
        // The original upload address is saved so the finally block can restore this static field.
        String upload = Constants.HTTPUPIMG;
        // the upload address answers an error, as a broken server does
        Constants.HTTPUPIMG = Constants.HTTP + "/hn-mobile-api/whoapi/none";
        try {
            personal.findViewById(R.id.ll_head).performClick();
            shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", chosen));
            // The loading dialog is already showing right after the result is delivered.
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The test passes once the dialog closes despite the error. No toast is checked.
            TestShop.waitUntil(() -> !loading.isShowing());
        } finally {
            Constants.HTTPUPIMG = upload;
        }
    }

    private static String lastBroadcast() {
        // This throws if no broadcast has been sent, because get(-1) is out of range.
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
