/*
 * On every broadcast it asks ConnectivityManager for the active network, and shows a short toast
 * when there is none or it is not connected; nothing is shown when a connection comes back.
 */
package com.solrinex.wk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听，断网时提示用户
 */
public class NetBroadCastReciver extends BroadcastReceiver {
    private Context context;

    public NetBroadCastReciver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // It uses the Context given at construction, not the one passed to onReceive, so that
        // context has to stay usable for as long as the receiver is registered.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ToastUtils.showShortToast(context, "网络连接已断开，请检查网络");
        }
    }
}
