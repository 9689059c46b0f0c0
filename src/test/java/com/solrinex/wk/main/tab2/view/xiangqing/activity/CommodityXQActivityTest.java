/*
 * Checks the goods detail screen: its two tabs with the goods data and the server's H5 detail
 * page, and adding to the cart through the quantity sheet, first logged out and then logged in.
 * open is public and static, so other tests reach a loaded goods screen the same way. It waits
 * until the goods name is filled, which marks the goods reply as handled. The two text overloads
 * read a TextView either from a screen or from a sheet dialog.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.R;
import com.solrinex.wk.TestShop;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CommodityXQActivityTest {

    @Before
    public void seed() {
        TestShop.fresh();
    }

    /** the goods screen as a goods grid starts it, once the 商品 tab shows the server's goods */
    public static CommodityXQActivity open(String goodsId) {
        // The goods id travels in the goods_id extra, and setup() takes the screen through resume
        // before the wait.
        final CommodityXQActivity xq = Robolectric.buildActivity(CommodityXQActivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        // An empty name means the goods reply hasn't been applied yet.
        TestShop.waitUntil(() -> text(xq, R.id.tv_goodsName).length() > 0);
        return xq;
    }

    /**
     * Activity and Dialog share no type that declares findViewById, so two overloads have the same
     * body.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsAndDetailTabs() throws Exception {
        CommodityXQActivity xq = open("g2");
        // The tab strip's first child holds the tab views, so its children 0 and 1 are the two tab
        // labels.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) xq.findViewById(R.id.psts_tabs)).getChildAt(0);
        assertEquals("商品 详情", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
        assertEquals("五常大米", text(xq, R.id.tv_goodsName));
        // Three quantity tiers, each with its own price, and the highest tier has the lowest
        // price.
        assertEquals("10件起  ￥3.10|50件起  ￥2.60|100件起  ￥2.10", text(xq, R.id.tv_priceOne) + "|"
                + text(xq, R.id.tv_priceTwo) + "|" + text(xq, R.id.tv_priceThree));
        assertEquals("库存：500 运费：￥10.00", text(xq, R.id.tv_inventory) + " " + text(xq, R.id.tv_freight));

        // 详情: the goods' H5 page of the server
        tabs.getChildAt(1).performClick();
        // Clicking the second tab moves the view pager to page 1.
        assertEquals(1, ((ViewPager) xq.findViewById(R.id.vp_content)).getCurrentItem());
        String url = shadowOf((WebView) xq.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(Constants.GOODSdetails + "g2", url);
        try (InputStream page = new URL(url).openStream()) {
            // Reads the whole response as one string with the \A delimiter, decoded as UTF-8 so
            // the Chinese text matches.
            String html = new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html, html.contains("五常大米") && html.contains("100件起</td><td>￥2.10"));
        }
    }

    @Test
    public void addToCart() {
        CommodityXQActivity xq = open("g13");
        // not logged in: the login screen first
        xq.findViewById(R.id.tv_addCart).performClick();
        // Logged out, the cart button starts the login screen instead of showing the sheet.
        assertEquals(LoginActivity.class.getName(), shadowOf(xq).getNextStartedActivity().getComponent().getClassName());

        TestShop.login("1001");
        xq.findViewById(R.id.tv_addCart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("花生油 5 ￥60.0", text(sheet, R.id.iv_CommodityName) + " " + text(sheet, R.id.tv_commodity_show_num)
                + " " + text(sheet, R.id.tv_priceNew));
        sheet.findViewById(R.id.iv_add).performClick();
        sheet.findViewById(R.id.iv_add).performClick();
        // Two taps on plus take the quantity from 5 to 7, and 7 × 60.00 = 420.00.
        assertEquals("总计：420.00元", text(sheet, R.id.tv_amount));
        sheet.findViewById(R.id.tv_pay).performClick();
        TestShop.waitUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one cart row for merchant 1001, for g13 with number 7.
        List<JSONObject> cart = TestShop.store().findAll("cart", "merchantId", "1001");
        assertEquals(1, cart.size());
        assertEquals("g13 7", cart.get(0).getString("productId") + " " + cart.get(0).getString("number"));
        boolean sent = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // |= keeps sent true once any broadcast carries the cart action, whatever comes after
            // it.
            sent |= Constants.MBroadcastReceiverCart.equals(broadcast.getAction());
        }
        assertTrue(sent);
    }
}
