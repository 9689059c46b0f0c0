/*
 * Lets the user set a new password after confirming a verification code sent to a phone number.
 * The launching intent's "type" extra picks the mode: 0 takes the phone from an input field, and
 * any other value uses the logged-in user's phone shown in a read-only row. getCode asks the
 * server for a code and, on success, starts a 60-second countdown on the code button. getChangepsd
 * sends the phone, the code and an MD5 hash of the new password, then returns result 1 to the
 * caller and closes. Both requests wrap their JSON body with AllPublic.jsonDesPackaging and decode
 * the reply with AllPublic.jsonDesDecode before checking it.
 */
package com.solrinex.wk.main.tab4;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpPwdActivity extends BaseActivity{
    private Context context;
    private BaseActivity activity;
    private TextView tv_getCode;//获取验证码
    private TextView et_code;//验证码
    private EditText et_pwd;//密码
    private Button btn_ok;//完成按钮
    private EditText et_phone;//手机号
    private TextView tv_title;//标题
    private LinearLayout ll_dq;//当前登录账号栏
    private TextView tv_userPhone;//当前登录手机号
    private Intent intent = null;
    /**
     * Only 0 is treated as the find-password path; every other value, including the default 1,
     * takes the logged-in-user path in initData, the click check and both requests.
     */
    private int type = 0;//0=找回密码 ，1 = 修改密码
    /**
     * Stays null until the first successful code request, and each later success replaces it with
     * a new timer.
     */
    private MyCountDownTimer myCountDownTimer;//验证码倒计时
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_up_pwd0);
        context = this;
        activity = this;
        intent = getIntent();
        // The default of 1 means an intent without the extra opens in the mode that shows the
        // current user's phone.
        type = intent.getIntExtra("type", 1);
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (TextView) findViewById(R.id.et_code);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_userPhone = (TextView) findViewById(R.id.tv_userPhone);
        ll_dq = (LinearLayout) findViewById(R.id.ll_dq);
    }

    @Override
    protected void initData() {
        tv_title.setText("修改密码");
        // In mode 0 the user types the phone; otherwise the input is hidden and the current
        // account row shows getUser_2's phone, which both requests also send.
        if(type==0){
            et_phone.setVisibility(View.VISIBLE);
            ll_dq.setVisibility(View.GONE);
        }else{
            et_phone.setVisibility(View.GONE);
            ll_dq.setVisibility(View.VISIBLE);
            tv_userPhone.setText(getUser_2().getUserPhone());
        }
    }

    @Override
    protected void initClick() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone (mode 0) and the password are checked for blank after trimming;
                // the code field is sent as it stands, even if empty, and the server's reply
                // decides.
                if(type==0){
                    if(et_phone == null ||"".equals(et_phone.getText().toString().trim())){
                        toastWk("手机号不能为空");
                    }else if(et_pwd == null ||"".equals(et_pwd.getText().toString().trim())){
                        toastWk("密码不能为空");
                    }else{
                        getChangepsd();
                    }
                }else {
                    if(et_pwd == null ||"".equals(et_pwd.getText().toString().trim())){
                        toastWk("密码不能为空");
                    }else{
                        getChangepsd();
                    }
                }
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
     * Shows the loading view, then builds a body with doType 2 and the phone chosen by mode, and
     * posts it to /getValidate. If building the JSON throws, the "body" parameter is left off and
     * the post still goes out.
     */
    public void getCode(){
        showLoad();
        RequestParams params = AllPublic.getParamsValid(activity,"/getValidate",false);
        if(type==0){
            try {
                JSONObject body = new JSONObject();
                body.put("doType", 2);
                body.put("phone", et_phone.getText().toString().trim());
                params.addParameter("body",AllPublic.jsonDesPackaging(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject body = new JSONObject();
                body.put("doType", 2);
                body.put("phone", getUser_2().getUserPhone());
                params.addParameter("body",AllPublic.jsonDesPackaging(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String decode = AllPublic.jsonDesDecode(result);
                try {
                    JSONObject jsonObject = new JSONObject(decode);
                    // A reply whose "code" is "0" counts as success; otherwise the message is read
                    // from the key named by the R.string.errMsg resource. A decode or parse
                    // failure is only printed, and the loading view is still dismissed below.
                    if(jsonObject.getString("code").equals("0")){
                        Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
                        // 60000 ms at 1000 ms steps gives about 60 ticks; a tick reporting 59998
                        // ms shows "59s", because integer division drops the remainder.
                        myCountDownTimer = new MyCountDownTimer(60000,1000);
                        myCountDownTimer.start();
                    }else {
                        toastWk(jsonObject.getString(getResources()
                                .getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("获取验证码-第二个", "" +ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("获取验证码-第三个", "" +cex);
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("获取验证码-第四个", "onFinished");
                dismissLoad();
            }
        });
    }
    /**
     * Follows the same flow as getCode, but builds its params with getParamsAccount for /changepsd
     * and adds the code and the password hash to the body.
     */
    public void getChangepsd(){
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity,"/changepsd",false);
        if(type==0){
            try {
                JSONObject body = new JSONObject();
                body.put("doType", 2);
                body.put("phone", et_phone.getText().toString().trim());
                body.put("code", et_code.getText().toString().trim());
                // The password is trimmed before hashing, so leading or trailing spaces never
                // become part of the stored password.
                body.put("password", MD5Util.md5(et_pwd.getText().toString().trim()));
                params.addParameter("body",AllPublic.jsonDesPackaging(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            try {
                JSONObject body = new JSONObject();
                body.put("doType", 2);
                body.put("phone", getUser_2().getUserPhone());
                body.put("code", et_code.getText().toString().trim());
                body.put("password", MD5Util.md5(et_pwd.getText().toString().trim()));
                params.addParameter("body",AllPublic.jsonDesPackaging(body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String decode = AllPublic.jsonDesDecode(result);
                try {
                    JSONObject jsonObject = new JSONObject(decode);
                    if(jsonObject.getString("code").equals("0")){
                        toastWk("修改密码成功");
                        // Result code 1 together with the launching intent tells the caller
                        // through onActivityResult that the change succeeded.
                        setResult(1, intent);
                        finish();
                    }else {
                        toastWk(jsonObject.getString(getResources()
                                .getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogWk("修改密码-第二个："+ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogWk("修改密码-第三个：");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                LogWk("修改密码-第四个：");
                dismissLoad();
            }
        });
    }
    /**
     * 定义一个倒计时的内部类
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling the button on every tick stops a second code request during the countdown;
            // onFinish turns it back on.
            tv_getCode.setClickable(false);
            tv_getCode.setText(millisUntilFinished / 1000 + "s");
        }
        @Override
        public void onFinish() {
            tv_getCode.setText("重新获取");
            tv_getCode.setClickable(true);
        }
    }
    @Override
    protected void onDestroy() {
        //关闭时停止倒计时
        if (myCountDownTimer != null) {
            // Cancelling stops onTick and onFinish from updating tv_getCode after the screen has
            // been destroyed.
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Sends a broadcast with action Constants.MBroadcastReceiver and no extras, for receivers
     * registered on that action.
     */
    public void sendBR(){
        LogWk("修改成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver);
        sendBroadcast(intent);
    }
}
