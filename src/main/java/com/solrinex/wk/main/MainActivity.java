/*
 * Main screen that holds four tab fragments in one container and, on start, checks a server for a
 * newer app version. Tab switching hides all four fragments in a fresh transaction, shows one, and
 * highlights the matching bottom-bar icon and label. initData reads the installed versionCode,
 * posts to the version endpoint, and, when the server reports a larger code, opens an update
 * dialog. That dialog either installs an already downloaded APK or starts UpdataService to
 * download it. The back key must be pressed twice within two seconds to exit. The base class must
 * call setOnCreateContentView before initView and initData, because they use the layout and
 * context it sets.
 */
package com.solrinex.wk.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.app.MyApplication;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.fragment.TabFragment01;
import com.solrinex.wk.main.fragment.TabFragment02;
import com.solrinex.wk.main.fragment.TabFragment03;
import com.solrinex.wk.main.fragment.TabFragment04;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.StatusBarUtil;
import com.solrinex.wk.widget.versionsup.up.ApkUtils;
import com.solrinex.wk.widget.versionsup.up.SDCardUtils;
import com.solrinex.wk.widget.versionsup.updataservice.UpdataService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity {

    private ImageView iv_bar1;
    private ImageView iv_bar2;
    private ImageView iv_bar3;
    private ImageView iv_bar4;
    private TextView tv_tab01;
    private TextView tv_tab02;
    private TextView tv_tab03;
    private TextView tv_tab04;
    private PackageInfo packInfo;
    private FragmentManager mFragmentManager;
    /**
     * Holds the most recent transaction. A transaction can be committed only once, so hideF
     * replaces it on every tab switch.
     */
    private FragmentTransaction mFragmentTransaction;

    private TabFragment01 f1;
    private TabFragment02 f2;
    private TabFragment03 f3;
    private TabFragment04 f4;
    private String versionname;
    private Context context;
    private int versioncode;
    private BaseActivity activity;
    /**
     * Static so the static showDialog can build the APK file name from it. checkUpdata overwrites
     * it with the server's versionNum as a prefix; for example, versionNum "2.1" gives
     * "2.1hhhn.apk".
     */
    private static String APPNAMEname="hhhn.apk";

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_main);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        // context and activity are set here because initData and checkUpdata read them later.
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        iv_bar1 = (ImageView) findViewById(R.id.iv_bar1);
        iv_bar2 = (ImageView) findViewById(R.id.iv_bar2);
        iv_bar3 = (ImageView) findViewById(R.id.iv_bar3);
        iv_bar4 = (ImageView) findViewById(R.id.iv_bar4);
        tv_tab01 = (TextView) findViewById(R.id.tv_tab01);
        tv_tab02 = (TextView) findViewById(R.id.tv_tab02);
        tv_tab03 = (TextView) findViewById(R.id.tv_tab03);
        tv_tab04 = (TextView) findViewById(R.id.tv_tab04);

        // 四个Fragment绑定
        f1 = new TabFragment01();
        f2 = new TabFragment02();
        f3 = new TabFragment03();
        f4 = new TabFragment04();
        // 获取管理fragment的管理器
        mFragmentManager = getSupportFragmentManager();
        // 开启事物
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // All four fragments are added up front to the same container. Switching tabs then only
        // changes visibility, and each fragment keeps its views and state.
        mFragmentTransaction.add(R.id.mainFrameLayout, f1, "f1");
        mFragmentTransaction.add(R.id.mainFrameLayout, f2, "f2");
        mFragmentTransaction.add(R.id.mainFrameLayout, f3, "f4");
        mFragmentTransaction.add(R.id.mainFrameLayout, f4, "f5");

        // Hide every fragment, then show f1, so only the first tab is visible at launch. Its bar
        // icon and text are highlighted to match.
        mFragmentTransaction.hide(f1);
        mFragmentTransaction.hide(f2);
        mFragmentTransaction.hide(f3);
        mFragmentTransaction.hide(f4);
        mFragmentTransaction.show(f1);
        mFragmentTransaction.commit();
        iv_bar1.setImageResource(R.mipmap.tab1_selected);
        tv_tab01.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void initData() {

        // Relies on context already having been set in setOnCreateContentView.
        PackageManager manager = context.getPackageManager();

        try {
            packInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionname = packInfo.versionName;
            versioncode = packInfo.versionCode;
            System.out.println("#$%%$##$%%$##$%^%$#$%#$%$$%==" + versionname + "==" + packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the installed version there is nothing to compare the server's versionCode
            // against, so the update check is skipped.
            return;
        }
        checkUpdata();
    }

    @Override
    protected void initClick() {

    }

    /**
     * 返回键需连按两次才退出（防止backkey误操作）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled. Returning true consumes it, so the
        // default back behaviour never runs here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!mBackKeyPressed) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mBackKeyPressed = true;
                // The Timer runs its task on a background thread. It clears the flag after 2000
                // ms, so a second press must come inside that window to count.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                    }
                }, 2000);
            } else {
                finish();
                // finish() alone closes only this activity. System.exit(0) then ends the whole
                // process.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Becomes true on the first back press and returns to false when the two-second timer fires.
     */
    private boolean mBackKeyPressed = false;//记录是否有首次按键

    /**
     * Resets all four tabs to their normal icon and grey text. Each LL handler then highlights
     * only its own tab.
     */
    public void disableAllView() {
        iv_bar1.setImageResource(R.mipmap.tab1_normal);
        iv_bar2.setImageResource(R.mipmap.tab2_normal);
        iv_bar3.setImageResource(R.mipmap.tab3_normal);
        iv_bar4.setImageResource(R.mipmap.tab4_normal);
        tv_tab01.setTextColor(getResources().getColor(R.color.color999));
        tv_tab02.setTextColor(getResources().getColor(R.color.color999));
        tv_tab03.setTextColor(getResources().getColor(R.color.color999));
        tv_tab04.setTextColor(getResources().getColor(R.color.color999));
    }

    /**
     * Starts a new transaction and hides all four fragments without committing. The caller must
     * show one fragment and commit, otherwise nothing changes on screen.
     */
    private void hideF() {
        mFragmentTransaction = mFragmentManager.beginTransaction();// 开启一个事务
        mFragmentTransaction.hide(f1);
        mFragmentTransaction.hide(f2);
        mFragmentTransaction.hide(f3);
        mFragmentTransaction.hide(f4);
    }

    /**
     * Tab 1 handler; LL2 to LL4 follow the same pattern. The View parameter is unused; the
     * signature fits a click handler that receives the clicked view.
     */
    public void LL1(View view) {
        disableAllView();
        iv_bar1.setImageResource(R.mipmap.tab1_selected);
        tv_tab01.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        hideF();
        mFragmentTransaction.show(f1);
        mFragmentTransaction.commit();
    }

    public void LL2(View view) {
        disableAllView();
        iv_bar2.setImageResource(R.mipmap.tab2_selected);
        tv_tab02.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        hideF();
        mFragmentTransaction.show(f2);
        mFragmentTransaction.commit();

    }

    public void LL3(View view) {
        disableAllView();
        iv_bar3.setImageResource(R.mipmap.tab3_selected);
        tv_tab03.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        hideF();
        mFragmentTransaction.show(f3);
        mFragmentTransaction.commit();

    }

    public void LL4(View view) {
        disableAllView();
        iv_bar4.setImageResource(R.mipmap.tab4_selected);
        tv_tab04.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        hideF();
        mFragmentTransaction.show(f4);
        mFragmentTransaction.commit();

    }

    /**
     * 版本更新
     */
    private void checkUpdata() {
        // Builds the request for the "/getVersion" path through AllPublic. The request is sent
        // asynchronously below, so initData returns before any result arrives.
        final RequestParams params = AllPublic.getParamsVersion(activity, "/getVersion", false);
        Log.d("@", "checkUpdata: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogWk("版本更新：" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A "code" of "0" means success. Any other code shows the server's errMsg as a
                    // toast.
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // Each field is optional and falls back to an empty string or 0. A missing
                        // versionCode stays 0, so it never exceeds a positive installed code.
                        String versionApk="";
                        if (object.has("versionApk")) {
                            versionApk = object.getString("versionApk");
                        }
                        String versionNum="";
                        if (object.has("versionNum")) {
                            versionNum = object.getString("versionNum");
                        }
                        int versionCode=0;
                        if (object.has("versionCode")) {
                            versionCode = object.getInt("versionCode");
                        }
                        int versionForce=0;
                        if (object.has("versionForce")) {
                            versionForce = object.getInt("versionForce");
                        }
                        String versionExplain ="";
                        if (object.has("versionExplain")) {
                            versionExplain = object.getString("versionExplain");
                        }

                        // The download URL and file name are stored on the application object and
                        // the static field whether or not an update is newer.
                        getMyApp().setAPKDOWNURL(versionApk);
                        getMyApp().setAPPNAMEAZ(versionNum+"hhhn.apk");
                        APPNAMEname=versionNum+"hhhn.apk";

                        // Compares integer codes, not names. For example, a server code of 12
                        // against an installed 11 opens the dialog, while 11 against 11 shows the
                        // up-to-date toast.
                        if (versionCode > versioncode) {
                            Log.e("@", "" + versionCode);
                            Log.e("@", "" + versioncode);
                            LogWk(versionApk);
                            showDialog(context, versionApk, versionNum, versionForce, versionExplain);
                        } else {
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only printed; the user sees no message.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 更新
     *
     * @param context         用于显示对话框的上下文
     * @param updataUrl       新版本的下载地址
     * @param apkVersionName  新版本的版本名
     * @param mandatoryUpdate 为1时强制更新，隐藏取消按钮
     * @param updateContent   更新说明（HTML）
     */
    public static void showDialog(final Context context, final String updataUrl, String apkVersionName, final int mandatoryUpdate, String updateContent) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // The path is the storage root, UpdataService.DOWNLOADPATH and the string form of an
        // UpdataService built from the current APPNAMEname. The same string is compared again
        // below to decide whether to install or download.
        final File file = new File(SDCardUtils.getRootDirectory() + UpdataService.DOWNLOADPATH + new UpdataService(APPNAMEname));
        // Back presses and outside touches cannot close the dialog, so only its buttons dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.up_version_update_dialog, null);
        // The custom layout is set after show() and replaces the AlertDialog's default content.
        dialog.setContentView(view);
        Button btnOk = (Button) view.findViewById(R.id.btn_update_id_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_update_id_cancel);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_update_content);
        TextView tv_update_title = (TextView) view.findViewById(R.id.tv_update_title);
        TextView tv_update_msg_size = (TextView) view.findViewById(R.id.tv_update_msg_size);
        tv_update_title.setText("最新版本：" + apkVersionName);
        tvContent.setText(Html.fromHtml(updateContent));
        // Only the value 1 hides the cancel button, which leaves installing or downloading as the
        // only way out. Any other value keeps cancel visible.
        if (mandatoryUpdate == 1) {
            btnCancel.setVisibility(View.GONE);
        }
        // When a matching APK already exists, the text and button switch to an install prompt
        // instead of a download prompt.
        if (file.exists()) {
            if (file.getName().equals(new UpdataService(APPNAMEname)+"")) {
                tv_update_msg_size.setText("新版本已经下载，是否安装？");
                btnOk.setText("立即安装");
            }
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.btn_update_id_ok) {
                    // Repeats the existence and name check at click time. If it passes, the
                    // install intent for the existing file is launched and the return skips
                    // downloading.
                    if (file.exists()) {
                        if (file.getName().equals(new UpdataService(APPNAMEname)+"")) {
                            Intent intent = ApkUtils.getInstallIntent(file);
                            context.startActivity(intent);
                            return;
                        }
                    }
                    Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
                    // Otherwise the download is handed to UpdataService, which receives the new
                    // version's URL in the "updataUrl" extra.
                    Intent intent = new Intent(context, UpdataService.class);
                    intent.putExtra("updataUrl", updataUrl);
                    context.startService(intent);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


}
