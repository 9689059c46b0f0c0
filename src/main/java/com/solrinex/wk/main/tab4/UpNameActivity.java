/*
 * Edits the user's nickname. initData fills the field from the user stored under Constants.USER.
 * The confirm button checks that the trimmed name is 2–12 characters and that a user exists, then
 * calls getchangeName. A response code of "0" writes the new nickname back to the stored user,
 * returns result code 1 with the launching intent, and closes the screen.
 */
package com.solrinex.wk.main.tab4;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpNameActivity extends BaseActivity {
    private Context context;
    private BaseActivity activity;
    private User user = null;
    /**
     * This is the launching intent, passed back unchanged as the result data on success.
     */
    private Intent intent;
    private LinearLayout ll_ok;
    private EditText et_name;
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_up_name);
        context = this;
        activity = this;
        intent = getIntent();
    }

    @Override
    protected void initView() {
        ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
        et_name = (EditText) findViewById(R.id.et_name);
    }

    @Override
    protected void initData() {
        // With no stored user the field is empty and saving is refused with a login prompt.
        user = (User) SharePreferencesUser.getBean(activity, Constants.USER);
        if (user != null) {
            et_name.setText(user.getUserNickname());
        }else{
            et_name.setText("");
        }

    }

    @Override
    protected void initClick() {
        ll_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                int length = name.length();
                // The length is measured after trimming: "  a  " becomes "a", length 1, and is
                // rejected, and 13 characters are rejected too. The length check runs before the
                // login check.
                if (length<2||length>12) {
                    toastWk("用户昵称为2-12个字符");
                }else if (user == null) {
                    toastWk("请先登录");
                }else{
                    getchangeName();

                }

            }
        });
    }

    /**
     * The trimmed field text is read again here and sent as "account", with the user's uid as
     * "id". The body is wrapped by AllPublic.jsonDesPackaging. A JSONException is only printed,
     * and the post still goes out.
     */
    public void getchangeName() {
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/changeAccount",false);
        try {
            JSONObject body = new JSONObject();
            body.put("id", user.getUid());
            body.put("account", et_name.getText().toString().trim());
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The raw response is passed through AllPublic.jsonDesDecode before JSON parsing.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        user.setUserNickname(et_name.getText().toString().trim());

                        // Saving the updated user back under Constants.USER lets other screens
                        // that read preferences see the new nickname.
                        SharePreferencesUser.putBean(activity, Constants.USER,user);

                        toastWk("昵称修改成功");
                        // Result code 1 tells the caller that the nickname changed.
                        setResult(1,intent);
                        finish();

                    } else{
                        // The error-message key comes from the R.string.errMsg resource, not a
                        // literal.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loader is dismissed here and again in onFinished, so it closes even when
                // parsing fails.
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("修改昵称-第二个："+ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                LogWk("修改昵称-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("修改昵称-第四个：");
                dismissLoad();
            }
        });
    }
}
