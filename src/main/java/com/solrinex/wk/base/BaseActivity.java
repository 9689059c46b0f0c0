/*
 * Gives every screen a shared lifecycle: onCreate caches the application, builds a loading dialog,
 * registers a connectivity receiver and adds the activity to the application's list. It then calls
 * the four abstract hooks in a fixed order: content view, views, data, clicks. onResume replaces
 * the receiver and reports to the analytics agent. onDestroy dismisses the dialog, unregisters the
 * receiver and removes the activity from the list. Subclasses use the helpers here for the loading
 * dialog, toasts, the stored user and debug-only logging.
 */
package com.solrinex.wk.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solrinex.wk.app.MyApplication;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.utils.NetBroadCastReciver;
import com.solrinex.wk.utils.SharePreferencesUser;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.dialog.LoadDialog;
import com.solrinex.wk.widget.logger.AndroidLogAdapter;
import com.solrinex.wk.widget.logger.FormatStrategy;
import com.solrinex.wk.widget.logger.Logger;
import com.solrinex.wk.widget.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
    protected MyApplication myApp = null;
    private LoadDialog dialog = null;
    NetBroadCastReciver br;
    private boolean isDebug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the application in myApp so later getMyApp calls skip the cast.
        getMyApp();

        LoadDialog.Builder customBuilder = new LoadDialog.Builder(this);
        dialog = customBuilder.create();
        goNetBroadCastReciver();
        getMyApp().addActivity(this);
        isDebug = getMyApp().getIsDebug();
        // Subclasses must call setContentView in setOnCreateContentView, because initView runs
        // right after it and its findViewById calls need the layout in place.
        setOnCreateContentView();
        initView();
        initData();
        initClick();
    }


    private void goNetBroadCastReciver() {
        br = new NetBroadCastReciver(this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(br, itFilter);
    }

    protected abstract void setOnCreateContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    public MyApplication getMyApp() {
        if (myApp == null) {
            myApp = (MyApplication) this.getApplication();
        }
        return myApp;
    }


    @Override
    protected void onResume() {
        // Unregisters the receiver from onCreate or an earlier onResume before creating a new one,
        // so only one registration is active at a time.
        if (br != null) {
            unregisterReceiver(br);
        }
        br = new NetBroadCastReciver(this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(br, itFilter);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Pairs with the registration made in onCreate or in the latest onResume.
        unregisterReceiver(br);
        getMyApp().removeActivity(this);
        super.onDestroy();
    }

    /**
     * showLoad and dismissLoad use the dialog built in onCreate, so they work only after onCreate
     * has run.
     */
    public void showLoad() {
        dialog.show();
    }

    public void dismissLoad() {
        dialog.dismiss();
    }

    public void gofinish(View view) {
        finish();
    }

    public User getUser_2() {
        User user = null;
        // Returns null when nothing is stored under Config.USER; otherwise it casts the stored
        // bean to User.
        if (SharePreferencesUser.getBean(this, Config.USER) != null) {
            user = (User) SharePreferencesUser.getBean(this, Config.USER);
        }
        return user;
    }

    public void toastWk(String str) {
        ToastUtils.showShortToast(this, str);
    }

    public void LogWk(String s) {
        // The flag is read from the application in onCreate, so when it is false the message is
        // dropped without building a formatter.
        if (isDebug) {
            FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(1)
                    .tag(Config.APP_NAME)
                    .build();

            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

            Logger.d(s);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
