/*
 * Runs the settings screen: it shows the installed version name, shows a logout button only for a
 * logged-in stored user, and opens password change, about, QR-code and share entries. The context
 * and activity fields are set in setOnCreateContentView and used by every later hook and listener,
 * so that hook must run first. The update check posts to /getVersion and compares the server's
 * versionCode with the installed one; a newer code opens showDialog, which either installs an APK
 * already in the download folder or starts UpdataService. The static APPNAMEname carries the
 * expected APK file name from checkUpdata into the static showDialog. Logout, whether chosen
 * directly or after a password change, clears the stored user and sends broadcasts before leaving.
 */
package com.solrinex.wk.main.tab4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.login.LoginActivity;
import com.solrinex.wk.main.tab4.abuot.AboutActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.dialog.ClassifyMessageFenXiang;
import com.solrinex.wk.widget.versionsup.up.ApkUtils;
import com.solrinex.wk.widget.versionsup.up.SDCardUtils;
import com.solrinex.wk.widget.versionsup.updataservice.UpdataService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Receives share-sheet button presses through onClick(int) and dialog cancels through onCancel.
 */
public class SettingActivity extends BaseActivity implements ClassifyMessageFenXiang.OnClassifyMessageFenXiang, DialogInterface.OnCancelListener {
    private Button btn_esc;
    private LinearLayout ll_uppwd;
    private LinearLayout ll_about;
    private LinearLayout ll_update;
    private LinearLayout ll_er;
    private LinearLayout ll_share;
    private TextView tv_versionname;
    private String versionname;
    private PackageInfo packInfo;
    /**
     * Filled from PackageInfo in initData; checkUpdata offers an update only when the server code
     * is strictly greater than this value.
     */
    private int versioncode;
    /**
     * Static, so it is shared by all instances. It starts at the bare suffix, and checkUpdata
     * replaces it with the server version name followed by the suffix. showDialog reads it to
     * build the file name it expects to find on disk.
     */
    private static String APPNAMEname = "hhhn.apk" ;
    private BaseActivity activity;
    /**
     * Null when nothing is stored under Constants.USER.
     */
    User user = null;
    private TextView tv_title;
    private Context context;
    /**
     * Rebuilt by ShareWeb just before each share action reads it.
     */
    UMWeb web = null;
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_setting);
        // context and activity are set here because the view, data and click hooks all use them.
        context = this;
        activity = this;

    }

    @Override
    protected void initView() {


        btn_esc = (Button)findViewById(R.id.btn_esc);
        tv_title = (TextView)findViewById(R.id.tv_title);
        ll_uppwd = (LinearLayout)findViewById(R.id.ll_uppwd);
        ll_about = (LinearLayout)findViewById(R.id.ll_about);
        ll_update = (LinearLayout)findViewById(R.id.ll_update);
        tv_versionname = (TextView)findViewById(R.id.tv_versionname);
        ll_er = (LinearLayout)findViewById(R.id.ll_er);
        ll_share = (LinearLayout)findViewById(R.id.ll_share);
    }

    @Override
    protected void initData() {
        tv_title.setText("设置中心");
        PackageManager packageManager=context.getPackageManager();
        // 包名，额外信息flag，0表示没有
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionname = packInfo.versionName;
            versioncode = packInfo.versionCode;
            tv_versionname.setText(versionname);
            System.out.println("#$%%$##$%%$##$%^%$#$%#$%$$%=="+versionname+"=="+packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This early return skips the user lookup below, so the logout button keeps the
            // visibility set in the layout.
            return;
        }


        user = (User) SharePreferencesUser.getBean(activity, Constants.USER);

        // The logout button is visible only when a user is stored and getIsLogin() returns 2. A
        // missing user or any other value hides it.
        if(user!=null){
            if(user.getIsLogin()==2){
                btn_esc.setVisibility(View.VISIBLE);
            }else{
                btn_esc.setVisibility(View.GONE);
            }
        }else{
            btn_esc.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initClick() {
        ll_uppwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UpPwdActivity.class);
                // Request code 1 is what onActivityResult checks when deciding whether the
                // password change forces a logout.
                startActivityForResult(intent,1);
            }
        });
        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,AboutActivity.class));
            }
        });
        ll_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdata();

            }
        });
        btn_esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is cleared before the broadcasts are sent, so any receiver that
                // reads preferences sees the logged-out state.
                SharePreferencesUser.getclear(activity,"user");
                MobclickAgent.onProfileSignOff();
                sendBR();

                sendBR2();

                finish();
            }
        });
        ll_er.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPublic.linkH5(context,activity,"二维码",Constants.ERCODE);
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassifyMessageFenXiang.showSheet(SettingActivity.this, SettingActivity.this, SettingActivity.this);
            }
        });
    }
    /**
     * Sends the Constants.MBroadcastReceiverCart action. It is used only by the logout button, not
     * by the password-change path.
     */
    public void sendBR2() {
        activity.LogWk("购物车成功发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiverCart);
        activity.sendBroadcast(intent);
    }
    /**
     * Shows the loader and posts the version request. A "code" of "0" means success; any other
     * code toasts errMsg. Each field in data is optional and falls back to an empty string or 0.
     * For example, installed versionCode 5 with server versionCode 6 opens the dialog, while a
     * server code of 5 shows the up-to-date toast. A missing versionCode stays 0, so it never
     * exceeds a positive installed code.
     */
    private void checkUpdata(){
        showLoad();
        RequestParams params = AllPublic.getParamsVersion(activity, "/getVersion", false);
        Log.d("@", "checkUpdata: "+params);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogWk("版本更新："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("0".equals(jsonObject.getString("code"))){
                        JSONObject version = jsonObject.getJSONObject("data");

                        String UPDATADURL = "";
                        String APPNAME = "";
                        int  APPISTRACE=0;
                        int  APPAZVERSION=0;
                        String APPUPSHUOMING="";
                        if(version.has("versionApk")){
                            UPDATADURL =  version.getString("versionApk");
                        }
                        if(version.has("versionNum")){
                            APPNAME =  version.getString("versionNum");
                        }
                        if(version.has("versionCode")){
                            APPAZVERSION =  version.getInt("versionCode");
                        }
                        if(version.has("versionForce")){
                            APPISTRACE =  version.getInt("versionForce");
                        }
                        if(version.has("versionExplain")){
                            APPUPSHUOMING =  version.getString("versionExplain");
                        }

                        // The download URL and file name are stored on the app object, and the
                        // name is also kept in the static APPNAMEname for showDialog. A version
                        // name of "1.2" gives "1.2hhhn.apk".
                        getMyApp().setAPKDOWNURL(UPDATADURL);
                        getMyApp().setAPPNAMEAZ(APPNAME+"hhhn.apk");
                        APPNAMEname = APPNAME+"hhhn.apk";


                        if (APPAZVERSION > versioncode) {
                            LogWk(UPDATADURL);
                            showDialog(context,UPDATADURL,APPNAME,APPISTRACE,APPUPSHUOMING);
                        }else{
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                        // The loader is dismissed on every branch, and onFinished dismisses it
                        // again.
                        dismissLoad();
                    }else{
                        Toast.makeText(context, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        dismissLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoad();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }
    /**
     * Static, so it uses only its parameters and the static APPNAMEname. A mandatoryUpdate of 1
     * hides the cancel button, and any other value keeps it. The expected file path is the SD
     * root, then UpdataService.DOWNLOADPATH, then the string form of an UpdataService built from
     * APPNAMEname.
     */
    public static void showDialog(final Context context, final String updataUrl, final String apkVersionName, int mandatoryUpdate, final String updateContent) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        final File file = new File(SDCardUtils.getRootDirectory()+ UpdataService.DOWNLOADPATH+new UpdataService(APPNAMEname));
        // The back key can close the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // show() runs before setContentView, so the inflated layout replaces the AlertDialog's own
        // content.
        dialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.up_version_update_dialog,null);
        dialog.setContentView(view);

        final Button btnOk = (Button) view.findViewById(R.id.btn_update_id_ok);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_update_id_cancel);
        final TextView tvContent = (TextView)view.findViewById(R.id.tv_update_content);
        TextView tvUpdateTile = (TextView)view.findViewById(R.id.tv_update_title);
        final TextView tvUpdateMsgSize = (TextView)view.findViewById(R.id.tv_update_msg_size);


        //更新标题
        tvUpdateTile.setText("最新版本：" + apkVersionName);
        //最新版本内容
        tvContent.setText(Html.fromHtml(updateContent));

        //判断是否强制更新
        if (mandatoryUpdate == 1) {
            btnCancel.setVisibility(View.GONE);
        }

        // When the expected file is already on disk, the dialog offers to install it instead of
        // downloading.
        if (file.exists()&&file.getName().equals(new UpdataService(APPNAMEname)+"")) {
            tvUpdateMsgSize.setText("新版本已经下载，是否安装？");
            btnOk.setText("立即安装");
        }
        //立即升级/立即安装
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.btn_update_id_ok) {
                    // The file is checked again at click time. If it is present, the install
                    // intent from ApkUtils is launched; otherwise UpdataService starts with the
                    // URL in the "updataUrl" extra.
                    if (file.exists()&&file.getName().equals(new UpdataService(APPNAMEname)+"")) {
                        Intent installIntent = ApkUtils.getInstallIntent(file);
                        context.startActivity(installIntent);
                    } else {
                        Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, UpdataService.class);
                        intent.putExtra("updataUrl", updataUrl);
                        context.startService(intent);
                    }
                }
            }
        });

        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Sends the Constants.MBroadcastReceiver action. Both the logout button and the forced logout
     * after a password change use it.
     */
    public void sendBR() {
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver);
        sendBroadcast(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 /* 完成回调*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // UpPwdActivity returns result code 1 to force a new login. The stored user is cleared
            // and only sendBR is sent before LoginActivity opens.
            if (resultCode == 1) {
                SharePreferencesUser.getclear(activity, "user");
                sendBR();
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {


/*微信好友*/
            case 1:
                if (AllPublic.isWXAppInstalledAndSupported(context)) {
                    ShareWeb();
                    new ShareAction(activity).withMedia(web)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .share();
                } else {
                    ToastUtils.showShortToast(context, "请检查并安装微信最新版本");
                }
                break;
/*微信朋友圈*/
            case 2:
                if (AllPublic.isWXAppInstalledAndSupported(context)) {
                    ShareWeb();
                    new ShareAction(activity).withMedia(web)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).share();
                } else {
                    ToastUtils.showShortToast(context, "请检查并安装微信最新版本");
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        // Dismisses any loader still showing when the screen comes back to the front.
        dismissLoad();
        super.onResume();
    }
    /**
     * Creates a new UMWeb each time, with the app logo as thumbnail and a fixed title and
     * description.
     */
    private void ShareWeb() {
        UMImage thumb =  new UMImage(this, R.mipmap.ic_logo);
        web = new UMWeb("http://www.shop.example/hn-web/appxz.html");
        web.setTitle("易采·优采，易采万家、优采商城！");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("易采·优采，易采万家、优采商城！全国第一家综合性货物批发O2O县域经济网络平台，是面向全国商超门店进行货物批发采购和统一配送的应用平台。");//描述


    }
    /*分享回调*/
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
