/*
 * Shows the account balance, fetched once when the screen's data is set up. getJSON puts the
 * user's id as "merchantId" in a JSON object and passes it through AllPublic.jsonDesPackaging into
 * the "body" parameter of a "/queryBalance" post. The reply goes through AllPublic.jsonDesDecode
 * before parsing. On code "0" the "data" string goes into tv_money unchanged; the screen sets no
 * click handlers.
 */
package com.solrinex.wk.main.tab4;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 余额
 */

public class MyMoneyActivity extends BaseActivity {
    Context context;
    BaseActivity activity;

    private TextView tv_title, tv_money;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_my_money);
        activity = this;
        context = this;
    }

    @Override
    protected void initView() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("余额");
    }

    @Override
    protected void initData() {
        getJSON();
    }

    @Override
    protected void initClick() {

    }

    public void getJSON() {
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/queryBalance", false);
        try {
            JSONObject body = new JSONObject();
            body.put("merchantId", getUser_2().getUid());
            // If building the JSON throws, the request is still sent, just without a "body"
            // parameter.
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The raw reply is decoded with jsonDesDecode, matching how the request body was
                // packaged; the decoded text must be a JSON object with "code", else the catch
                // only logs it.
                String result = AllPublic.jsonDesDecode(rawResult);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        // The balance is shown exactly as the server's "data" string, with no
                        // number parsing or formatting.
                        tv_money.setText(jsonObject.getString("data"));
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The log tags number the outcomes: error, cancel and finish.
                Log.d("获取余额-第二个", ex + "");
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("获取余额-第三个", cex + "");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                // onFinished also hides the loader, so it is dismissed even when onSuccess hit an
                // exception before reaching its own dismissLoad.
                Log.d("获取余额-第四个", "onFinished");
                dismissLoad();
            }
        });
    }
}
