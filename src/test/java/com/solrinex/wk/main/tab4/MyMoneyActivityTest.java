/*
 * Checks that the balance screen shows the balance the store holds for user 1001, set to 123.45
 * before logging in, along with the screen's title.
 */
package com.solrinex.wk.main.tab4;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {

    @Test
    public void showsTheBalanceTheServerHolds() {
        TestShop.fresh().find("users", "id", "1001").put("balance", 123.45);
        TestShop.login("1001");
        MyMoneyActivity activity = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        final TextView money = activity.findViewById(R.id.tv_money);
        // The balance arrives asynchronously, so the test waits for non-empty text before
        // comparing it.
        TestShop.waitUntil(() -> money.getText().length() > 0);
        assertEquals("123.45", money.getText().toString());
        assertEquals("余额", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
