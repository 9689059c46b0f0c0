/*
 * Shows the about screen: the app's version label, links to the user agreement and company
 * introduction pages, and a contact sheet. The two links open web pages through AllPublic.linkH5
 * using URLs from Constants. The contact row opens an ActionSheet; this activity serves as both
 * its selection listener and its cancel listener, and dials Constants.contactUp when the first
 * button is picked.
 */
package com.solrinex.wk.main.tab4.abuot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.dialog.ActionSheet;

public class AboutActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener{
    private Context context;
    private BaseActivity activity;
    private LinearLayout ll_userAgreement,ll_CompanyIntroduction,ll_call;
    private TextView tv_versionName,tv_title;
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_about);
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_userAgreement = (LinearLayout) findViewById(R.id.ll_userAgreement);
        ll_CompanyIntroduction = (LinearLayout) findViewById(R.id.ll_CompanyIntroduction);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);

    }

    @Override
    protected void initData() {
        tv_title.setText("关于我们");
        PackageManager packageManager=context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // The app looks up its own package, so versionName "1.2.0" is shown as "V1.2.0"; if
            // the lookup throws, the label keeps its layout text.
            tv_versionName.setText("V"+packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initClick() {
        ll_userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPublic.linkH5(activity,activity,"用户协议",Constants.userAgreement);
            }
        });
        ll_CompanyIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPublic.linkH5(activity,activity,"关于我们",Constants.ABUT);
            }
        });
        ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutActivity is passed as both listener arguments, so button picks reach
                // onClick(int) below and dismissals reach onCancel.
                ActionSheet.showSheet(AboutActivity.this,"联系我们",AboutActivity.this,AboutActivity.this);

            }
        });
    }

    @Override
    public void onClick(int whichButton) {
        // Only button index 0 does anything; every other index falls through to break.
        switch (whichButton) {
            case 0:
                try{
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. If no app can handle it, the catch shows a "not supported" toast
                    // instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.contactUp));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    ToastUtils.showShortToast(context, "当前设备不支持此功能");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismissing the contact sheet needs no action, so this handler is empty.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
