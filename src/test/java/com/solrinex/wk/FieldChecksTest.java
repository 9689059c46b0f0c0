/*
 * Drives the login, registration, profile and address forms through invalid inputs. Each tap of
 * the submit button must show the toast for the first field that fails. Each field is then fixed
 * in turn, so the expected message moves on to the next check. The server's request log must not
 * grow during these taps. Every test starts from a fresh seed.
 */
package com.solrinex.wk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.login.RegisterActivity;
import com.solrinex.wk.login.perfect.PerfectActivity;
import com.solrinex.wk.main.tab4.address.AddressAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The forms check their fields in order, one message at a time, and send nothing until all pass. */
@RunWith(RobolectricTestRunner.class)
public class FieldChecksTest {

    @Before
    public void seed() {
        TestShop.fresh();
    }

    /**
     * Each step fills a field (id 0: none; a check box or radio button is tapped), taps the
     * button and expects the toast; no step may reach the server.
     */
    private static void checks(Activity activity, int button, Object... steps) {
        // The log size before any tap; a validation that let a request through would add an entry
        // and fail the last assertion.
        int requests = TestShop.store().log.size();
        for (int i = 0; i < steps.length; i += 3) {
            int field = (Integer) steps[i];
            // Id 0 leaves the form unchanged, so the first step shows the message for an empty
            // form.
            View view = field == 0 ? null : activity.findViewById(field);
            if (view instanceof CompoundButton) {
                view.performClick();
            } else if (view != null) {
                ((TextView) view).setText((String) steps[i + 1]);
            }
            // Cleared so that a tap showing no toast gives null rather than the previous step's
            // message.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            // Steps come in threes, so i / 3 names the step: i = 6 is step 2.
            assertEquals("step " + i / 3, steps[i + 2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(requests, TestShop.store().log.size());
    }

    @Test
    public void accountForms() {
        checks(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.ll_login,
                0, null, "请输入手机号",
                R.id.et_phone, "1380013800", "密码不能为空",
                R.id.et_pwd, "123456", "手机号输入有误，请重新输入");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        checks(register, R.id.ll_login,
                0, null, "请输入手机号",
                R.id.et_phone, "1390013900", "验证码不能为空",
                R.id.et_code, "123456", "密码不能为空",
                R.id.et_pwd, "abc123", "手机号输入有误，请重新输入");
        // Reuses the register screen, whose phone field still holds the 10-digit number from
        // above, so the first tap reports a bad number; a lone space then counts as empty.
        checks(register, R.id.tv_getCode,
                0, null, "手机号输入有误，请重新输入",
                R.id.et_phone, " ", "请输入手机号");
        // The profile screen needs a userId extra; the repeated shop-name step shows that a
        // two-space name is refused like an empty one.
        checks(Robolectric.buildActivity(PerfectActivity.class, new Intent().putExtra("userId", "1002")).setup().get(),
                R.id.ll_login,
                0, null, "请输入店主姓名",
                R.id.et_username, "李四", "请输入店铺名称",
                R.id.et_name, "  ", "请输入店铺名称",
                R.id.et_name, "四季便利店", "请输入店铺地址",
                R.id.et_address, "中山路8号", "请选择省份",
                R.id.et_address_province, "江苏省", "请选择城市",
                R.id.et_address_city, "南京市", "请选择县域");
    }

    @Test
    public void addressForm() {
        // The address screen is opened only after a user is stored.
        TestShop.login("1001");
        // The name and detailed-address steps pass 11 and 31 characters to reach the length
        // messages; a 10-digit phone is refused and an 11-digit one accepted.
        checks(Robolectric.buildActivity(AddressAddActivity.class, new Intent().putExtra("title", "新增收货地址")).setup().get(),
                R.id.btn_ok,
                0, null, "请输入联系人",
                R.id.et_name, "一二三四五六七八九十壹", "联系人字符长度为30位",
                R.id.et_name, "李四", "请选择性别",
                R.id.mRadioButton1, null, "请输入联系方式",
                R.id.et_phone, "1391234567", "手机号输入有误，请重新输入",
                R.id.et_phone, "13912345678", "请输入城市",
                R.id.tv_address, "江苏省南京市玄武区", "请输入详细地址",
                R.id.et_address, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十壹", "详细地址字符长度为30位");
    }
}
