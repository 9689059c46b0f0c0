/*
 * Checks that the review screen shows its title and that its back row closes it.
 */
package com.solrinex.wk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solrinex.wk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    @Test
    public void showsUnderReviewAndBackRowFinishes() {
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals("审核中", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // isFinishing right after the click shows that the row's handler calls finish.
        activity.findViewById(R.id.ll_fanhui).performClick();
        assertTrue(activity.isFinishing());
    }
}
