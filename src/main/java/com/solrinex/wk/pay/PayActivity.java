/*
 * Runs the checkout screen for one order. Amounts and order identifiers arrive as intent extras
 * and are shown formatted, and the user picks WeChat Pay or Alipay before confirming. Confirming
 * asks the backend to create the payment, then hands the returned data to the chosen SDK. Alipay
 * runs on a worker thread and reports through mHandler, while WeChat reports through a broadcast
 * with action com.rrb.pay. Either success path posts GETRESULT to mHandler, which asks the backend
 * for the order's final status according to payTYPEID; on confirmed success it sends two app
 * broadcasts and closes the screen.
 */
package com.solrinex.wk.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.StatusBarUtil;
import com.solrinex.wk.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the Alipay result posted from the worker thread; it must differ from
     * GETRESULT so handleMessage can tell the two messages apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "结算支付";
    /**
     * Formats amounts with at least one integer digit and exactly two decimals, for example 12.5
     * becomes 12.50 and 3 becomes 3.00.
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Both activity and context hold this screen; they are set in setOnCreateContentView and used
     * later by the network and broadcast callbacks.
     */
    BaseActivity activity;
    Context context;
    private TextView tv_rrb;//我的rrb
    private TextView tv_orderCode;//订单号

    private TextView tv_title;//标题
    private LinearLayout ll_type1;//微信类型
    private LinearLayout ll_type2;//支付宝类型
    private LinearLayout ll_pay;//确认支付
    private TextView tv_xzf;//应支付
    private TextView tv_dk;//抵扣
    private TextView tv_sj;//实际支付
    private ImageView iv_wx;//选择状态
    private ImageView iv_zfb;//选择状态

    /**
     * The default of 2 keeps Alipay selected until the user taps a type row; the icons shown at
     * start come from the layout, because setTYPEBG runs only after a tap.
     */
    private int payTYPEID = 2;//2 支付宝 --------1 微信
    /**
     * Amount strings taken from the intent; initData parses money, deductibleAmount and shiji as
     * doubles, so each of these three must be present and numeric.
     */
    String shiji = "";
    String money = "";
    String deductibleAmount = "";
    String orderCode = "";
    String orderId = "";
    Intent intent = null;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_pay);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);

        context = this;
        activity = this;
        // Copies the five extras into fields that later steps read: the amounts for display, and
        // orderId for every backend request.
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        orderCode = intent.getStringExtra("orderCode");
        orderId = intent.getStringExtra("orderId");
        deductibleAmount = intent.getStringExtra("deductibleAmount");
        shiji = intent.getStringExtra("shiji");
        Log.d("PAY", "订单号: " + orderCode);
        Log.d("PAY", "订单ID: " + orderId);
        Log.d("PAY", "需要支付: " + money);
        Log.d("PAY", "抵扣: " + deductibleAmount);
        Log.d("PAY", "实际支付: " + shiji);

    }

    @Override
    protected void initView() {
        tv_rrb = (TextView) findViewById(R.id.tv_rrb);
        tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_type1 = (LinearLayout) findViewById(R.id.ll_type1);
        ll_type2 = (LinearLayout) findViewById(R.id.ll_type2);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        tv_xzf = (TextView) findViewById(R.id.tv_xzf);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);

        tv_dk = (TextView) findViewById(R.id.tv_dk);
        tv_sj = (TextView) findViewById(R.id.tv_sj);

    }

    final String orderInfo = "订单信息";// 订单信息
    /**
     * Shared between payWXHouTai, which fills req from the backend reply, and sendPayReq, which
     * sends it through msgApi.
     */
    private PayReq req = null;
    private IWXAPI msgApi = null;


    /**
     * Creates a fresh request and API handle; the handle is registered with the app ID only later,
     * in sendPayReq.
     */
    private void initweixin() {
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(this, null);

    }

    /**
     * Shows the formatted amounts, starts listening for the WeChat result broadcast and loads the
     * balance. It reads fields set in setOnCreateContentView and views bound in initView, so both
     * must have run first; a missing or non-numeric amount extra makes parseDouble throw here.
     */
    @Override
    protected void initData() {


        tv_title.setText("结算支付");
        tv_xzf.setText(df.format(Double.parseDouble(money)) + "元");
        tv_orderCode.setText("" + orderCode);
        tv_dk.setText(df.format(Double.parseDouble(deductibleAmount)) + "元");
        tv_sj.setText(df.format(Double.parseDouble(shiji)) + "元");

        // The receiver stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.rrb.pay");
        registerReceiver(broadcastReceiver, filter);

        initweixin();
        getJSON();


    }

    @Override
    protected void initClick() {
        ll_type1.setOnClickListener(this);
        ll_type2.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
    }

    /**
     * The two type rows only record the choice and swap the icons. The pay row dispatches on the
     * recorded choice, and WeChat is used only when its app is installed and its API is supported;
     * otherwise a toast asks the user to install it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_type2:
                payTYPEID = 2;
                setTYPEBG();
                break;
            case R.id.ll_type1:
                payTYPEID = 1;
                setTYPEBG();
                break;

            case R.id.ll_pay:
                switch (payTYPEID) {
                    case 1:
                        Log.e("点击了", "微信");
                        boolean isPaySupported = isWXAppInstalledAndSupported();
                        if (isPaySupported) {
                            payWXHouTai();
                        } else {
                            ToastUtils.showShortToast(context, "请检查并安装微信最新版本");
                        }
                        break;
                    case 2:
                        Log.e("点击了", "微信");
                        payZFBHouTai();
                        break;
                }
                break;
        }
    }

    /**
     * The chosen method's icon gets pay_n and the other gets pay_p; a payTYPEID other than 1 or 2
     * leaves both icons as they are.
     */
    private void setTYPEBG() {
        if (payTYPEID == 1) {
            iv_wx.setImageResource(R.mipmap.pay_n);
            iv_zfb.setImageResource(R.mipmap.pay_p);
            Log.e("选择了", "微信");
        } else if (payTYPEID == 2) {
            iv_wx.setImageResource(R.mipmap.pay_p);
            iv_zfb.setImageResource(R.mipmap.pay_n);
            Log.e("选择了", "支付宝");
        }
    }

    /**
     * Message code for the delayed status query; it is sent both after Alipay reports 9000 and
     * after the WeChat broadcast reports ERR_OK.
     */
    public static final int GETRESULT=2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    Log.d("支付宝", "payResult: " + payResult);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.d("支付宝", "payResult.getResult(): " + resultInfo);
                    Log.d("支付宝", "payResult.getResultStatus(): " + resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付成功",    Toast.LENGTH_SHORT).show();

                        // The final state is asked of the backend rather than taken from the SDK;
                        // the 100 ms delay posts that query as a separate message.
                        mHandler.sendEmptyMessageDelayed(GETRESULT,100);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(context, "取消支付",    Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Chooses the status query by the method selected at this moment: 1 queries the
                // WeChat endpoint, and any other value queries the Alipay one.
                case GETRESULT:
                    if (payTYPEID==1){
                        getWxResult();
                    }else {
                        getZFBResult();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝
     */
    private void payZFBHouTai() {
        showLoad();
        // Sends the user ID and orderId to /mobilePay as a packaged JSON body; the decoded reply's
        // data string is passed unchanged to the Alipay SDK as the order info.
        RequestParams params = AllPublic.getParamsPay(activity, "/mobilePay", true);
        try {
            JSONObject body = new JSONObject();
            body.put("cmUserId", activity.getUser_2().getUid());
            body.put("orderId", orderId);
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // No code field is checked here; a reply without a data string raises
                // JSONException, and only the failure toast is shown.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    payZFBOfficial(jsonObject.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PayActivity.this, "正在生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("ImageActivity", "onError");

                ex.printStackTrace();
                Toast.makeText(PayActivity.this, "正在生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("ImageActivity", "onCancelled");
                Toast.makeText(PayActivity.this, "正在生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("ImageActivity", "onFinished");
                // onFinished dismisses the loading view on every outcome, including success, where
                // onSuccess itself does not dismiss it.
                dismissLoad();
            }

        });
    }


    /**
     * payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread. The result
     * map goes back as a SDK_PAY_FLAG message, which mHandler reads on the main thread.
     */
    private void payZFBOfficial(final String order) {
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(order, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks /returnStatus for the Alipay status of orderId, sent as a plain parameter rather than a
     * packaged body, and parses the reply without jsonDesDecode. Code 0 means paid, which sends
     * both broadcasts and closes the screen; any other code shows the server's message and leaves
     * the screen open.
     */
    public void getZFBResult() {
        showLoad();
        RequestParams params = AllPublic.getParamsPay(activity, "/returnStatus", false);
        params.addParameter("orderId", orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("获取支付宝的结果", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("0".equals(jsonObject.getString("code"))) {
                        Toast.makeText(context, "支付成功",    Toast.LENGTH_SHORT).show();
                        sendBR();
                        sendBR2();
                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"),    Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("ImageActivity", "onError");

                ex.printStackTrace();
                Toast.makeText(context, "正在生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("ImageActivity", "onCancelled");
                Toast.makeText(context, "正在生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("ImageActivity", "onFinished");
                dismissLoad();
            }

        });
    }

    /**
     * Announces a completed payment with the action in Constants.MBroadcastReceiverPay; it is
     * called together with sendBR2, and only after the backend confirms the payment.
     */
    public void sendBR() {
        LogWk("支付成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiverPay);
        sendBroadcast(intent);
    }

    /**
     * Second completion broadcast, using the action in Constants.MBroadcastReceiver000.
     */
    public void sendBR2() {
        LogWk("支付成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver000);
        sendBroadcast(intent);
    }

    /**
     * Loads the user's balance from /queryBalance, sending the user ID as merchantId, and shows it
     * in tv_rrb; for example, data 25 is shown as 25.00元.
     */
    public void getJSON() {

        showLoad();
        RequestParams params = AllPublic.getParamsAccount(activity, "/queryBalance", false);

        try {
            JSONObject body = new JSONObject();
            body.put("merchantId", getUser_2().getUid());
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                String decode = AllPublic.jsonDesDecode(result);
                try {
                    JSONObject jsonObject = new JSONObject(decode);
                    if (jsonObject.getString("code").equals("0")) {
                        tv_rrb.setText(df.format(jsonObject.getDouble("data")) + "元");
                    } else {
                        // On a nonzero code, the text shown is read from the reply under the key
                        // named by the errMsg string resource.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }

                } catch (Exception e) {
                    // The broad catch also covers a missing key or a data value that is not a
                    // number; those cases are only logged.
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("获取余额-第二个", "" + ex);
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("获取余额-第三个", "" + cex);
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("获取余额-第四个", "onFinished");
                dismissLoad();
            }
        });

    }


    /**
     * Asks /appPay to create the WeChat order for orderId. On code 0, the data object supplies
     * every signed field of req, which is then sent to the WeChat app; any other code shows
     * return_code from the reply.
     */
    private void payWXHouTai() {
        showLoad();
        RequestParams params = AllPublic.getParamsPayWX(activity, "/appPay", true);
        try {
            JSONObject body = new JSONObject();
            body.put("cmUserId", getUser_2().getUid());
            body.put("orderId", orderId);
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {

                String response = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        // Made here, when the order is in: onPause drops them, and the screen may
                        // have paused while the order was on its way.
                        initweixin();
                        // Uses the same app ID string as the registerApp calls in
                        // isWXAppInstalledAndSupported and sendPayReq.
                        req.appId = "YOUR_WX_APP_ID";
                        JSONObject payData = jsonObject.getJSONObject("data");
                        req.nonceStr = payData.getString("nonce_str");
                        req.packageValue = payData.getString("package_value");
                        req.partnerId = payData.getString("mch_id");
                        req.prepayId = payData.getString("prepay_id");
                        req.timeStamp = payData.getString("time_stamp");
                        req.sign = payData.getString("sign");
                        Log.d("结算支付", "微信支付-应用ID: " + "YOUR_WX_APP_ID");
                        Log.d("结算支付", "微信支付-商户号: " + payData.getString("mch_id"));
                        Log.d("结算支付", "微信支付-预支付交易会话ID: " + payData.getString("prepay_id"));
                        Log.d("结算支付", "微信支付-扩展字段: " + payData.getString("package_value"));
                        Log.d("结算支付", "微信支付-随机字符串: " + payData.getString("nonce_str"));
                        Log.d("结算支付", "微信支付-时间戳: " + payData.getString("time_stamp"));
                        Log.d("结算支付", "微信支付-签名: " + payData.getString("sign"));
                        // sendPayReq only hands req to the WeChat app; the outcome comes back
                        // later through broadcastReceiver.
                        sendPayReq();
                    } else {
                        Toast.makeText(context, jsonObject.getString("return_code"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("ImageActivity", "onError");
                ex.printStackTrace();
                Toast.makeText(context, "生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("ImageActivity", "onCancelled");
                Toast.makeText(context, "生成支付订单失败，请重试", Toast.LENGTH_SHORT).show();
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("ImageActivity", "onFinished");
                dismissLoad();
            }

        });
    }

    /**
     * Queries the WeChat status of orderId, parsing the reply without jsonDesDecode; success needs
     * resp_code 000000 and result_msg SUCCESS together. Every other reply, and any network
     * failure, is only logged, so the user sees no message and stays on this screen.
     */
    public void getWxResult() {
        Log.d(TAG, "调取后台数据，获取微信的支付结果");
        showLoad();
        RequestParams params = AllPublic.getParamsPayWX(activity, "/app/wxpay/returnStatus", true);
        params.addParameter("orderId", orderId);
        Log.d("PayActivity", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "调取后台数据，获取微信的支付结果"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("000000".equals( jsonObject.getString("resp_code")  )) {
                        if (jsonObject.getString("result_msg").equals("SUCCESS")) {
                            Log.d(TAG, "调取后台数据，获取微信的支付结果--成功");
                            Toast.makeText(context, "交易成功",    Toast.LENGTH_SHORT).show();
                            sendBR();
                            sendBR2();
                            finish();
                        } else {
                            Log.d(TAG, "调取后台数据，获取微信的支付结果--失败");
                        }
                    } else {
                        Log.d(TAG, "调取后台数据，获取微信的支付结果--失败"+jsonObject.getString("resp_code"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("ImageActivity", "onError2");

                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("ImageActivity", "onCancelled3");
                dismissLoad();
            }

            @Override
            public void onFinished() {
                Log.d("ImageActivity", "onFinished4");
                dismissLoad();
            }

        });
    }

    /**
     * Builds its own API handle instead of using the msgApi field, so the check works even after
     * onPause has cleared that field.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");

        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    /**
     * 微信支付需要用到的广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the code extra yields -1. Only ERR_OK leads to the backend
            // check; ERR_COMM shows an error toast, and every other value, including user cancel,
            // shows the cancel toast.
            int code = intent.getIntExtra("code", -1);
            Log.d("结算支付", "微信回调的支付状态: " + code);
            switch (code) {
                case BaseResp.ErrCode.ERR_OK: {
                    mHandler.sendEmptyMessageDelayed(GETRESULT,100);
                    break;
                }
                case BaseResp.ErrCode.ERR_COMM: {
                    Toast.makeText(context, "支付异常",    Toast.LENGTH_SHORT).show();
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    Toast.makeText(context, "取消支付",    Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    Toast.makeText(context, "取消支付",    Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * Pairs with the registration in initData, so result broadcasts stop reaching this screen once
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Drops the WeChat request and API handle whenever the screen pauses, so a later payment
     * builds new ones in payWXHouTai.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (req != null) {
            req = null;
        }
        if (msgApi != null) {
            msgApi = null;
        }
    }

    /**
     * Registers the app ID on msgApi and sends req; it relies on initweixin having recreated both
     * since the last pause, as payWXHouTai does just before calling it.
     */
    private void sendPayReq() {
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
        Log.i(">>>>>", req.partnerId);
    }
}
