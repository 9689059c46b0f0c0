/*
 * Robolectric tests of the feedback screen: text is typed, submitted, and checked against the
 * store's feedback list. The first test shows that surrounding spaces are trimmed before saving.
 * The second shows that blank input and a 501-character text are refused with toasts, and that
 * exactly 500 characters are accepted.
 */
package com.solrinex.wk.main.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CoupleBackActivityTest {

    @Test
    public void feedbackIsSentToTheServer() {
        Store store = TestShop.fresh();
        TestShop.login("1001");
        final CoupleBackActivity activity = Robolectric.buildActivity(CoupleBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mEditText)).setText("  希望多上些饮料  ");
        activity.findViewById(R.id.btn_ok).performClick();
        // The screen closes only once the submission has been accepted.
        TestShop.waitUntil(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = store.list("feedback").getJSONObject(0);
        assertEquals("1001", saved.getString("userId"));
        assertEquals("希望多上些饮料", saved.getString("feedback"));
    }

    @Test
    public void emptyOrOverlongFeedbackIsRefusedAndFiveHundredCharactersPass() {
        Store store = TestShop.fresh();
        TestShop.login("1001");
        final CoupleBackActivity activity = Robolectric.buildActivity(CoupleBackActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.mEditText);
        // Text made only of spaces counts as empty.
        text.setText("   ");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入反馈信息再提交", ShadowToast.getTextOfLatestToast());
        // 501 characters is one over the limit. The same array cut to 500 characters below tests
        // the boundary.
        char[] chars = new char[501];
        Arrays.fill(chars, '好');
        text.setText(new String(chars));
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("反馈信息最多500字", ShadowToast.getTextOfLatestToast());
        // A refused input keeps the screen open.
        assertFalse(activity.isFinishing());
        text.setText(new String(chars, 0, 500));
        activity.findViewById(R.id.btn_ok).performClick();
        TestShop.waitUntil(activity::isFinishing);
        // Neither refusal stored anything, so only the 500-character entry is in the list.
        assertEquals(1, store.list("feedback").size());
        assertEquals(500, store.list("feedback").getJSONObject(0).getString("feedback").length());
    }
}
