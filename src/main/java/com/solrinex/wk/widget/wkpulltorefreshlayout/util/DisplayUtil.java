/*
 * Converts dp to pixels by screen density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.solrinex.wk.widget.wkpulltorefreshlayout.util;

import android.content.Context;

public class DisplayUtil {
    public static int dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
