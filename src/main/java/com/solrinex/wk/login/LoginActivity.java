/*
 * Runs the phone-and-password sign-in screen. judge checks the inputs locally, then getJSON posts
 * the phone and an MD5 of the password to the login endpoint and routes on the response. A code of
 * "0" with isAudit 101301 builds a User, saves it to shared preferences, signs the phone in to
 * analytics, sends two broadcasts and closes. isAudit 101304 opens CheckActivity, and any other
 * value opens PerfectActivity with the user id. The screen also toggles password visibility and
 * links to the change-password and register screens.
 */
package com.solrinex.wk.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.login.perfect.PerfectActivity;
import com.solrinex.wk.main.tab4.UpPwdActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.AppValidationMgr;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.MD5Util;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private EditText et_phone;//手机号
    private EditText et_pwd;//登陆密码

    private LinearLayout ll_login;//登陆
    private TextView tv_goRegister;//去注册

    private LinearLayout activity_login;

    /**
     * Both context and activity are set to this in setOnCreateContentView, so the anonymous
     * listeners and callbacks can refer to the activity.
     */
    private Context context;
    private BaseActivity activity;
    /**
     * True while the password is masked; each click on the eye icon flips it together with the
     * input type and icon.
     */
    private boolean visual=true;
    private ImageView iv_visual;
    private TextView up_pwd;

    /**
     * Filled only on the 101301 branch, just before it is saved.
     */
    private User user=null;

    @Override
    protected void setOnCreateContentView() {

        setContentView(R.layout.activity_login);
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        iv_visual = (ImageView) findViewById(R.id.iv_visual);
        activity_login = (LinearLayout) findViewById(R.id.activity_login);
        up_pwd = (TextView) findViewById(R.id.up_pwd);
        tv_goRegister = (TextView) findViewById(R.id.tv_goRegister);
        et_phone= (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        //睁眼
        iv_visual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // When masked, this branch switches to the visible-password variation; the
                    // else branch restores the password variation.
                    if(visual){
                        iv_visual.setImageResource(R.mipmap.ic_yanjing_p);
                        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        visual=false;
                    }else {
                        iv_visual.setImageResource(R.mipmap.ic_yanjing_n);
                        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        visual=true;
                    }
            }
        });
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judge();
            }
        });
        //修改密码
        up_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, UpPwdActivity.class);
                // Passes type 0 as the only extra to UpPwdActivity.
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });

        //去注册
        tv_goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,RegisterActivity.class));
                // The login screen finishes so that going back from registration does not return
                // here.
                finish();
            }
        });

    }

    private void judge() {
        String str_phone=et_phone.getText().toString().trim();
        String str_pwd=et_pwd.getText().toString().trim();
        // The checks run in order, so with both fields empty only the phone message shows. With a
        // password entered and "123" as the phone, the format message shows. The inputs are
        // trimmed first, so a field of only spaces counts as empty.
        if(str_phone==null || "".equals(str_phone)){
            toastWk("请输入手机号");
        }else if(str_pwd==null || "".equals(str_pwd)){
            toastWk("密码不能为空");
        }else if(!AppValidationMgr.isPhone(str_phone)){
            toastWk("手机号输入有误，请重新输入");
        }else {
            getJSON();
        }
    }

    /**
     * 请求数据
     */
    public void getJSON() {
        // The dialog is shown before the request, and each callback below dismisses it.
        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity,"/login", false);
        try {
            //添加请求的参数
            JSONObject body = new JSONObject();
            body.put("phone", et_phone.getText().toString().trim());
            // Only the MD5 of the trimmed password is sent, never the plain text.
            body.put("password", MD5Util.md5(et_pwd.getText().toString().trim()));
            // The JSON body goes through AllPublic.jsonDesPackaging and is sent as one "body"
            // parameter. If a JSONException occurs, the parameter is left unset but the post still
            // goes out.
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("登录", "getJSON");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The raw response is passed through jsonDesDecode before it is parsed as JSON.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // code is compared as a string, so a numeric 0 in the JSON still matches
                    // through getString.
                    if (code.equals("0")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // When isAudit is absent it stays 0, and 0 falls through to the final
                        // else, which opens PerfectActivity just as 101303 does.
                        int isAudit = 0;
                        if (object.has("isAudit")) {
                            isAudit = object.getInt("isAudit");
                        }

                        if (isAudit==101301) {
                            user = new User();
                            toastWk("登录成功");
                            // Each profile field defaults to an empty string, and balance to 0,
                            // when the key is missing from data.
                            String uid = "";
                            if (object.has("id")) {
                                uid = object.getString("id");
                            }
                            String userName = "";
                            if (object.has("userName")) {
                                userName = object.getString("userName");
                            }
                            String phone = "";
                            if (object.has("phone")) {
                                phone = object.getString("phone");
                            }
                            String headProtrait = "";
                            if (object.has("headProtrait")) {
                                headProtrait = object.getString("headProtrait");
                            }
                            String companyAddress = "";
                            if (object.has("companyAddress")) {
                                companyAddress = object.getString("companyAddress");
                            }
                            String companyName = "";
                            if (object.has("companyName")) {
                                companyName = object.getString("companyName");
                            }
                            String nickName = "";
                            if (object.has("nickName")) {
                                nickName = object.getString("nickName");
                            }
                            String salt = "";
                            if (object.has("salt")) {
                                salt = object.getString("salt");
                            }
                            double balance=0;
                            if (object.has("balance")) {
                                balance = object.getDouble("balance");
                            }

                            //友盟统计账号
                            MobclickAgent.onProfileSignIn(phone);

                            user.setRrb(balance);
                            user.setSalt(salt);
                            user.setUid(uid);
                            user.setUserImg(headProtrait);
                            user.setUserPhone(phone);
                            user.setUserNickname(nickName);
                            user.setCompany_name(companyName);
                            user.setCompany_address(companyAddress);
                            user.setIsLogin(2);

                            // The user is saved under Constants.USER before the broadcasts are
                            // sent and the screen closes.
                            SharePreferencesUser.putBean(activity, Constants.USER,user);
                            Log.d("USer", "onSuccess: " + user.toString());

                            sendBR();
                            sendBR2();
                            finish();
                        } else if (isAudit == 101303) {
                            String uid = "";
                            if (object.has("id")) {
                                uid = object.getString("id");
                            }
                            toastWk("先完善资料");
                            Intent intent = new Intent(context, PerfectActivity.class);
                            intent.putExtra("userId", uid);
                            startActivity(intent);
                            finish();
                        } else if (isAudit == 101304) {
                            toastWk("审核中");
                            Intent intent = new Intent(context, CheckActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            String uid = "";
                            if (object.has("id")) {
                                uid = object.getString("id");
                            }
                            toastWk("先完善资料");
                            Intent intent = new Intent(context, PerfectActivity.class);
                            intent.putExtra("userId", uid);
                            startActivity(intent);
                            finish();
                        }

                    }else {
                        // The message key is the value of the errMsg string resource. If the
                        // response lacks that field, getString throws and the catch below absorbs
                        // it.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // onSuccess, onError, onCancelled and onFinished each dismiss the dialog, so it
                // closes however the request ends.
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("登录-第二个", ex+"");
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("登录-第三个", cex+"");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("登录-第四个", "onFinished");
                dismissLoad();
            }
        });
    }

    /**
     * 发送登录成功广播
     */
    public void sendBR() {
        // The broadcast carries only the action and no extras.
        LogWk("登录成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver);//自定义广播的
        sendBroadcast(intent);
    }

    /**
     * 发送购物车广播
     */
    public void sendBR2() {
        // activity is this same instance, so this works like sendBR but uses the cart action.
        activity.LogWk("购物车成功发送广播");
        Intent intent=new Intent();
        intent.setAction(Constants.MBroadcastReceiverCart);//自定义广播的
        activity.sendBroadcast(intent);
    }
}
