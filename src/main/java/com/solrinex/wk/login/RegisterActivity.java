/*
 * Drives a sign-up screen: the user types a phone number, requests an SMS verification code,
 * enters that code and a password, and submits. getCode and getRegister each post a JSON body,
 * passed through AllPublic.jsonDesPackaging, with xUtils, and decode the reply with
 * AllPublic.jsonDesDecode; a "code" field of "0" means success. A successful code request starts a
 * 60-second countdown that locks the get-code button. A successful registration opens
 * PerfectActivity with the new user id and closes this screen. The countdown is the only state
 * outliving a request, and onDestroy cancels it.
 */
package com.solrinex.wk.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.login.perfect.PerfectActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.AppValidationMgr;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity{
    private ImageView iv_visual;
    /**
     * True means the next tap on the eye icon reveals the password; false means the next tap masks
     * it again.
     */
    private boolean visual = true;
    private Context context;
    /**
     * Both context and activity are set to this activity in setOnCreateContentView, so they are
     * null before that runs.
     */
    private BaseActivity activity;
    private LinearLayout activity_login;
    private EditText et_phone, et_code, et_pwd;
    private TextView tv_getCode;
    private LinearLayout ll_login;
    private TextView tv_agreement;
    /**
     * Null until the first successful code request; each later success replaces it with a fresh
     * timer.
     */
    private MyCountDownTimer countDownTimer;

    /**
     * Shows the remaining seconds on tv_getCode and keeps it unclickable until time runs out.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        public void onTick(long millisUntilFinished) {
            tv_getCode.setClickable(false);
            // Integer division drops the fraction, so 59400 ms remaining shows as "59s".
            tv_getCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {

            tv_getCode.setText("重新获取");
            // Re-enables the button only when the full period has elapsed.
            tv_getCode.setClickable(true);
        }
    }

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_register);
        // These references are used by the click handlers and request callbacks below.
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        iv_visual = findViewById(R.id.iv_visual);
        activity_login = findViewById(R.id.activity_login);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_getCode = findViewById(R.id.tv_getCode);
        et_pwd = findViewById(R.id.et_pwd);
        ll_login = findViewById(R.id.ll_login);
        tv_agreement = findViewById(R.id.tv_agreement);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AllPublic.linkH5(activity, activity, "用户协议", Constants.userAgreement);
            }
        });
        iv_visual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the input type between VISIBLE_PASSWORD and PASSWORD changes only
                // whether the characters are masked, not the text itself.
                if (visual) {
                    iv_visual.setImageResource(R.mipmap.ic_yanjing_p);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    visual = false;
                } else {
                    iv_visual.setImageResource(R.mipmap.ic_yanjing_n);
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    visual = true;
                }
            }
        });
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judge();
            }
        });
        tv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 getCode();
            }
        });
    }
    
    /**
     * Checks run in a fixed order (phone empty, code empty, password empty, phone format), and
     * only the first failure is shown as a toast. Nothing is sent unless all four pass.
     */
    private void judge(){
        String str_phone = et_phone.getText().toString().trim();
        String str_pwd = et_pwd.getText().toString().trim();
        String str_code = et_code.getText().toString().trim();
        if (str_phone == null || "".equals(str_phone)) {
            toastWk("请输入手机号");
        } else {
            if (str_code == null || "".equals(str_code)) {
                toastWk("验证码不能为空");
            } else {
                if (str_pwd == null || "".equals(str_pwd)) {
                    toastWk("密码不能为空");
                } else {
                    // Format is checked last, so an empty code or password is reported before a
                    // malformed number.
                    if (!AppValidationMgr.isPhone(str_phone)) {
                        toastWk("手机号输入有误，请重新输入");
                    } else {
                            getRegister();    //数据请求
                    }
                }
            }
        }
    }


    /**
     * The phone is checked for emptiness and format before showLoad, so invalid input never shows
     * the loading indicator or sends a request.
     */
    public void getCode() {
        final String str_phone = et_phone.getText().toString().trim();
        if (str_phone == null || "".equals(str_phone)) {
            toastWk("请输入手机号");
        } else {
            if (!AppValidationMgr.isPhone(str_phone)) {
                toastWk("手机号输入有误，请重新输入");
            } else {
                    showLoad();
                    RequestParams params = AllPublic.getParamsValid(activity, "/getValidate",false);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("phone", et_phone.getText().toString().trim());
                        // The request is sent with doType set to 1.
                        body.put("doType", 1);
                        params.addParameter("body", AllPublic.jsonDesPackaging(body));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String js = AllPublic.jsonDesDecode(result);
                            try {
                                JSONObject jsonObject = new JSONObject(js);
                                // A reply whose "code" is not "0" shows the server's message, read
                                // from the JSON key whose name comes from the errMsg string
                                // resource.
                                if (jsonObject.getString("code").equals("0")) {
                                    toastWk("获取成功");
                                    // The timer runs 60000 ms in 1000 ms steps, so tv_getCode
                                    // counts down about 60 times before onFinish restores it.
                                    countDownTimer = new MyCountDownTimer(60000, 1000);//按钮在60秒内不可点击
                                    countDownTimer.start();//开始计时，
                                } else {
                                    toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            dismissLoad();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.d("获取验证码-第二个", ex + "");
                            ex.printStackTrace();
                            dismissLoad();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            Log.d("获取验证码-第三个", cex + "");
                            dismissLoad();
                        }

                        @Override
                        public void onFinished() {
                            Log.d("获取验证码-第四个", "onFinished");
                            dismissLoad();
                        }
                    });

            }
        }
    }

    /**
     * Called only from judge after validation passes. It re-reads the fields instead of taking the
     * checked values as arguments.
     */
    public void getRegister() {
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/register",false);
        try {
            JSONObject body = new JSONObject();
            body.put("phone", et_phone.getText().toString().trim());
            // Unlike the phone and password, the code is sent without trimming.
            body.put("code", et_code.getText().toString());

            // The trimmed password is sent only after passing through MD5Util.md5.
            body.put("password", MD5Util.md5(et_pwd.getText().toString().trim()));
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String js = AllPublic.jsonDesDecode(result);
                try {
                    JSONObject jsonObject = new JSONObject(js);
                    if (jsonObject.getString("code").equals("0")) {
                        // On success "data" holds the new user's id, which PerfectActivity
                        // receives as the "userId" extra.
                        String id = jsonObject.getString("data");
                        toastWk("注册成功");
                        Intent intent = new Intent(context, PerfectActivity.class);
                        intent.putExtra("userId", id);
                        startActivity(intent);
                        // finish removes this screen, so going back from PerfectActivity does not
                        // return to the sign-up form.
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
                // Errors are only logged and the loading indicator is hidden; the user gets no
                // toast.
                LogWk("注册成功-第二个：" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("注册成功-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("注册成功-第四个：");
                dismissLoad();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        //关闭时停止倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
