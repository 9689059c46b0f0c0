package com.solrinex.wk.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** the tier price and total of the buy-now and add-to-cart sheets */
@RunWith(RobolectricTestRunner.class)
public class QuantitySheetsTest {
    private Activity host;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void host() {
        TestShop.fresh();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String shown(Dialog sheet) {
        return text(sheet, R.id.tv_commodity_show_num) + " " + text(sheet, R.id.tv_priceNew) + " " + text(sheet, R.id.tv_amount);
    }

    private static String text(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog sheet, int id, int times) {
        for (int i = 0; i < times; i++) {
            sheet.findViewById(id).performClick();
        }
    }

    @Test
    public void buyNowTiers() {
        Dialog sheet = PayDialog.showSheet(host, "img/goods/g1.png", "东北大米", "3.00", "2.50", "2.00", "10", "50", "100",
                (code, number, price, total) -> calls.add(code + ":" + number + "x" + price + "=" + total), null);
        // starts at the minimum batch, which "-" does not go below
        assertEquals("10 ￥3.0 总计：30.00元", shown(sheet));
        tap(sheet, R.id.iv_sub, 1);
        assertEquals("10 ￥3.0 总计：30.00元", shown(sheet));
        assertEquals(0, calls.size());
        // a tier holds from its start up to the next one's
        tap(sheet, R.id.iv_add, 39);
        assertEquals("49 ￥3.0 总计：147.00元", shown(sheet));
        tap(sheet, R.id.iv_add, 1);
        assertEquals("50 ￥2.5 总计：125.00元", shown(sheet));
        tap(sheet, R.id.iv_sub, 1);
        assertEquals("49 ￥3.0 总计：147.00元", shown(sheet));
        tap(sheet, R.id.iv_add, 51);
        assertEquals("100 ￥2.0 总计：200.00元", shown(sheet));
        tap(sheet, R.id.tv_pay, 1);
        assertEquals("[2:11x3.0=33.0, 1:49x3.0=147.0, 2:100x2.0=200.0, 0:100x2.0=200.0]",
                "[" + calls.get(0) + ", " + calls.get(40) + ", " + calls.get(calls.size() - 2) + ", " + calls.get(calls.size() - 1) + "]");
        assertFalse(sheet.isShowing());
    }

    @Test
    public void addToCartTiers() {
        Dialog sheet = AddCartDialog.showSheet(host, "img/goods/g13.png", "花生油", "60.00", "55.00", "50.00", "5", "20", "50",
                (code, number) -> calls.add(code + ":" + number), null);
        assertEquals("5 ￥60.0 总计：300.00元", shown(sheet));
        tap(sheet, R.id.iv_sub, 1);
        tap(sheet, R.id.iv_add, 14);
        assertEquals("19 ￥60.0 总计：1140.00元", shown(sheet));
        tap(sheet, R.id.iv_add, 1);
        assertEquals("20 ￥55.0 总计：1100.00元", shown(sheet));
        tap(sheet, R.id.iv_sub, 1);
        tap(sheet, R.id.iv_add, 31);
        assertEquals("50 ￥50.0 总计：2500.00元", shown(sheet));
        tap(sheet, R.id.tv_pay, 1);
        assertEquals("2:6 1:19 0:50", calls.get(0) + " " + calls.get(15) + " " + calls.get(calls.size() - 1));
        assertFalse(sheet.isShowing());
    }
}
