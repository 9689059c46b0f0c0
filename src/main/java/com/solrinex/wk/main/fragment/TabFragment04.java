/*
 * Shows the account tab: a header that switches between a login prompt and the stored user's
 * nickname and avatar, plus rows that open orders, balance, settings, feedback, addresses, a
 * dial-out sheet and a WeChat official-account page. initView binds every view and registers a
 * broadcast receiver on the host activity, so initData and initClick depend on it having run
 * first. A broadcast on the Constants.MBroadcastReceiver action goes through the receiver into the
 * handler as message 1, which reruns initData so the header follows the latest stored user.
 * onDestroy unregisters that same receiver instance.
 */
package com.solrinex.wk.main.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.main.tab4.CoupleBackActivity;
import com.solrinex.wk.main.tab4.MyMoneyActivity;
import com.solrinex.wk.main.tab4.PersonalActivity;
import com.solrinex.wk.main.tab4.SettingActivity;
import com.solrinex.wk.main.tab4.address.AddressAllActivity;
import com.solrinex.wk.main.tab4.allorder.MyOrderActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.customview.CircleImageView;
import com.solrinex.wk.widget.dialog.ActionSheet;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class TabFragment04 extends BaseFragment {
    /**
     * Created and registered in initView and unregistered in onDestroy; unregistering only works
     * with this same instance.
     */
    MBroadcastReceiver mBroadcastReceiver;
    private LinearLayout ll_money;
    private LinearLayout ll_gzh;
    private CircleImageView iv_head;
    private TextView tv_userNickName;
    private LinearLayout ll_personal_n;
    private LinearLayout ll_personal;
    private LinearLayout ll_set;
    private LinearLayout ll_allOrder ;
    private LinearLayout ll_allOrder_dzf ;
    private LinearLayout ll_allOrder_dfh;
    private LinearLayout ll_allOrder_dsh;
    private LinearLayout ll_allOrder_dpj;
    private LinearLayout ll_coupleBack;
    private LinearLayout ll_address;
    private LinearLayout ll_lxkf;

    /**
     * Turns a received broadcast into message 1, which rereads the user and redraws the header;
     * any other message code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initData();
                    break;
            }
        }
    };
    @Override
    protected void initView(View mRootView) {
        ll_gzh=(LinearLayout)mRootView.findViewById(R.id.ll_gzh);
        ll_money=(LinearLayout)mRootView.findViewById(R.id.ll_money);
        iv_head=(CircleImageView)mRootView.findViewById(R.id.iv_head);
        tv_userNickName=(TextView)mRootView.findViewById(R.id.tv_userNickName);
        ll_personal_n=(LinearLayout)mRootView.findViewById(R.id.ll_personal_n);
        ll_personal=(LinearLayout)mRootView.findViewById(R.id.ll_personal);
        ll_set=(LinearLayout)mRootView.findViewById(R.id.ll_set);
        ll_personal=(LinearLayout)mRootView.findViewById(R.id.ll_personal);
        ll_allOrder=(LinearLayout)mRootView.findViewById(R.id.ll_allOrder);
        ll_allOrder_dzf=(LinearLayout)mRootView.findViewById(R.id.ll_allOrder_dzf);
        ll_allOrder_dfh=(LinearLayout)mRootView.findViewById(R.id.ll_allOrder_dfh);
        ll_allOrder_dsh=(LinearLayout)mRootView.findViewById(R.id.ll_allOrder_dsh);
        ll_allOrder_dpj=(LinearLayout)mRootView.findViewById(R.id.ll_allOrder_dpj);
        ll_coupleBack=(LinearLayout)mRootView.findViewById(R.id.ll_coupleBack);
        ll_address=(LinearLayout)mRootView.findViewById(R.id.ll_address);
        ll_lxkf=(LinearLayout)mRootView.findViewById(R.id.ll_lxkf);

        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Constants.MBroadcastReceiver);
        // Registered on the host activity rather than the fragment, so the matching unregister in
        // onDestroy is what ends its lifetime.
        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }
    /**
     * Reloaded on every initData call; it is never updated anywhere else.
     */
    User user = null;
    @Override
    protected void initData(){
        // Reads the object stored under Constants.USER and casts it to User; a missing entry
        // leaves user null and falls to the logged-out branch.
        user = (User) SharePreferencesUser.getBean(mActivity, Constants.USER);
        if(user!=null){
            // Only isLogin == 2 counts as logged in. For example, a stored user with isLogin 1
            // still gets the login prompt row and no nickname or avatar.
            if(user.getIsLogin()==2){
                ll_personal_n.setVisibility(View.GONE);
                ll_personal.setVisibility(View.VISIBLE);
                tv_userNickName.setText(user.getUserNickname());
                // Loads the avatar from the user's image value into the round head view.
                AllPublic.showImg(mActivity,user.getUserImg(),iv_head);
            }else {
                ll_personal_n.setVisibility(View.VISIBLE);
                ll_personal.setVisibility(View.GONE);
            }
        }else {
            ll_personal_n.setVisibility(View.VISIBLE);
            ll_personal.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initClick(){
        //点击去登陆
        ll_personal_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,LoginActivity.class));
            }
        });
        ll_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each gated row starts its screen only when AllPublic.isLogin returns true; when
                // it returns false, nothing is started here.
                if(AllPublic.isLogin(mActivity,mActivity)){
                    startActivity(new Intent(mActivity, MyMoneyActivity.class));
                }
            }
        });
        //跳转到设置界面
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    startActivity(new Intent(mActivity, SettingActivity.class));
                }
            }
        });

        //点击头像或昵称
        ll_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    startActivity(new Intent(mActivity, PersonalActivity.class));
                }
            }
        });

        //查看全部一个跳转
        ll_allOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, MyOrderActivity.class);
                    // All five order rows open MyOrderActivity and differ only in the "type"
                    // extra, from 0 for all orders up to 4 for orders awaiting review.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });

        //查看待支付
        ll_allOrder_dzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, MyOrderActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });


        //查看待发货
        ll_allOrder_dfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, MyOrderActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });



        //查看待收货
        ll_allOrder_dsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, MyOrderActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
            }
        });


        //查看待评价
        ll_allOrder_dpj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, MyOrderActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
            }
        });

        //跳转意见反馈
        ll_coupleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, CoupleBackActivity.class);
                    startActivity(intent);
                }
            }
        });


        //跳转地址管理
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AllPublic.isLogin(mActivity,mActivity)){
                    Intent intent=new Intent(mActivity, AddressAllActivity.class);
                    // The address screen is opened with "type" 0 here.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });


        //联系客服
        ll_lxkf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only button index 0 is handled; any other index does nothing, and the cancel
                // listener is left empty.
                ActionSheet.showSheet(mActivity, "联系客服",new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                try{
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // from Constants.contactUp; it does not place the call, so the
                                    // CALL_PHONE permission is not needed.
                                    Intent intentP = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +Constants.contactUp));
                                    // NEW_TASK lets the dialer run as its own task outside this
                                    // app's back stack.
                                    intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentP);
                                }catch(ActivityNotFoundException e){
                                    ToastUtils.showShortToast(mActivity,"当前设备不支持此功能");
                                }
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
            }
        });

        //点的公众号
        ll_gzh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appId="YOUR_WECHAT_APP_ID";
                // A fresh API object is built on each click, with signature checking turned off by
                // the false argument.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId, false);
                // The profile request is sent only when WeChat is installed; otherwise a short
                // toast says it is missing.
                if(api.isWXAppInstalled()){
                    JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                    req.toUserName = "YOUR_OFFICIAL_ACCOUNT_ID"; // 公众号的原始ID
                    req.extMsg = "";
                    req.profileType = 0;  // 前往公众号首页
                    api.sendReq(req);
                }
                else {
                    Toast.makeText(getActivity(), "微信未安装", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int setLayoutResouceId() {
        // The base fragment inflates this layout, whose ids must match every findViewById in
        // initView.
        return R.layout.fragment_tab_fragment04;
    }

    /**
     * Declared as an inner, non-static class so onReceive can reach this fragment's handler.
     */
    public class MBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ContentValues", "MBroadcastReceiver: 接收广播");
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, using the instance registered in initView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

}
