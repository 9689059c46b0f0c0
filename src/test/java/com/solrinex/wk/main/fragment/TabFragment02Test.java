/*
 * Opens the categories tab of the main activity and checks the two-level browsing: first-level
 * rows, the shown page's grid of second-level cells, and the list screen a cell opens. Cells are
 * read as one space-joined string of names. waitCells polls until that string matches, which
 * covers answers that arrive late.
 */
package com.solrinex.wk.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.main.MainActivity;
import com.solrinex.wk.main.tab2.view.CommodityListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The categories tab, reached from the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class TabFragment02Test {
    private MainActivity main;

    /** the second-level grid on screen: the pager's children are not kept in page order */
    private GridView shownGrid() {
        ViewPager pager = main.findViewById(R.id.goods_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.gridView);
            }
        }
        // With no page lined up, null makes cells return an empty string, so a wait keeps polling.
        return null;
    }

    private String cells() {
        GridView grid = shownGrid();
        StringBuilder names = new StringBuilder();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.append(((TextView) grid.getChildAt(i).findViewById(R.id.iv_CommodityName)).getText()).append(' ');
        }
        // For example, two cells read as "大米 食用油", with the trailing space trimmed.
        return names.toString().trim();
    }

    private void waitCells(String names) {
        TestShop.waitUntil(() -> names.equals(cells()));
    }

    private int rowColor(LinearLayout tools, int row) {
        return ((TextView) tools.getChildAt(row).findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void firstLevelTapChangesTheGridAndAGridTapOpensTheGoods() {
        TestShop.fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_bar2).getParent()).performClick();
        LinearLayout tools = main.findViewById(R.id.tools);
        // The first row starts chosen, so its cells show without a tap.
        waitCells("大米 食用油");
        assertEquals(3, tools.getChildCount());
        assertEquals("酒水饮料", ((TextView) tools.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // colorAccent marks the chosen first-level row, and the other rows use colorTitle, as
        // checked after the second tap.
        int marked = main.getResources().getColor(R.color.colorAccent);
        assertEquals(marked, rowColor(tools, 0));

        tools.getChildAt(1).performClick();
        waitCells("白酒 饮料");
        assertEquals(marked, rowColor(tools, 1));
        assertEquals(main.getResources().getColor(R.color.colorTitle), rowColor(tools, 0));
        GridView grid = shownGrid();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("白酒", goods.getStringExtra("title_str"));
        assertEquals("t21", goods.getStringExtra("categoryTwo"));

        tools.getChildAt(0).performClick();
        waitCells("大米 食用油");
        assertEquals(marked, rowColor(tools, 0));

        // two quick taps: once both answers are in, the grid holds the last category's alone
        tools.getChildAt(1).performClick();
        tools.getChildAt(2).performClick();
        // The wait lasts at least a second past the taps. A late answer for the second row would
        // have had time to show before the last row's cells are required.
        long settled = System.currentTimeMillis() + 1000;
        TestShop.waitUntil(() -> System.currentTimeMillis() > settled && "纸品 洗护".equals(cells()));
    }
}
