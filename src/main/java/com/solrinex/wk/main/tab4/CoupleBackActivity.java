/*
 * Collects free-text feedback, checks it on the device, and posts it with the user's id to
 * "/userFeedback", closing the screen when the reply's "code" is "0". The click listener set in
 * initClick validates the trimmed text and only then calls getJSON. getJSON reads the same field
 * again for the request and shows the loader until a callback dismisses it.
 */
package com.solrinex.wk.main.tab4;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 */

public class CoupleBackActivity extends BaseActivity {
    /**
     * Holds this activity as a BaseActivity for AllPublic.getParamsAccount.
     */
    private BaseActivity activity;
    private TextView tv_title;
    private EditText mEditText;
    private Button btn_ok;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_couple_back);
        activity = this;
    }

    @Override
    protected void initView() {
        mEditText = (EditText) findViewById(R.id.mEditText);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        tv_title.setText("意见反馈");
    }

    @Override
    protected void initClick() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = mEditText.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty, e.g. "   " becomes ""
                // and is rejected here without any request.
                if (feedback == null || "".equals(feedback)) {
                    toastWk("请输入反馈信息再提交");
                    return;
                }
                // length() counts UTF-16 chars of the trimmed text, so 500 characters pass and 501
                // are refused.
                if (feedback.length() > 500) {
                    toastWk("反馈信息最多500字");
                    return;
                }
                getJSON();
            }
        });
    }

    public void getJSON() {
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/userFeedback", false);
        params.addParameter("userId", getUser_2().getUid());
        // The text is trimmed the same way as in the click handler, so the value sent matches the
        // one that passed the checks unless the field changes in between.
        params.addParameter("feedback", mEditText.getText().toString().trim());
        Log.d("提交意见", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("提交意见：", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Only the string "0" counts as success. Any other code shows the message
                    // stored under the key named by the errMsg string resource. A reply that is
                    // not JSON or lacks "code" ends in the catch with only a stack trace.
                    if (jsonObject.getString("code").equals("0")) {
                        toastWk("反馈成功");
                        finish();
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
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoad();
            }

            // dismissLoad runs here as well as in the result callbacks, so it can be called more
            // than once for one request.
            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }
}
