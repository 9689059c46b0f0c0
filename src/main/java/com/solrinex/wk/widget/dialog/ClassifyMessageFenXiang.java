/*
 * Shows a share dialog anchored to the bottom of the screen and returns it already showing. The
 * two share rows report 1 and 2 to the callback before closing. The cancel row and the back key
 * close it through cancel, which reaches the optional cancel listener. Outside taps do nothing.
 */
package com.solrinex.wk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solrinex.wk.R;

/**
 * 底部弹出的分享菜单：微信好友（1）、微信朋友圈（2）和取消。
 * 点分享项后先回调再关闭；点取消或按返回键时关闭并回调取消监听。
 */
public class ClassifyMessageFenXiang {
    /**
     * Only the static method is meant to be used, so this class is never instantiated.
     */
    private ClassifyMessageFenXiang() {
    }

    public static Dialog showSheet(Context context, final OnClassifyMessageFenXiang actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_share, null);
        // An oversized minimum width stretches the sheet across the full window width.
        layout.setMinimumWidth(10000);

        layout.findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and dismiss does not reach the cancel
                // listener.
                actionSheetSelected.onClick(1);
                dlg.dismiss();
            }
        });
        layout.findViewById(R.id.ll_share_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(2);
                dlg.dismiss();
            }
        });
        layout.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel calls the OnCancelListener set below and then closes.
                dlg.cancel();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        // 设置dialog 在shape中的bottom间距，不让dialog充满全屏
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // Applies the bottom gravity and offset to the dialog window.
        dlg.onWindowAttributesChanged(lp);
        // 点击外部不取消
        dlg.setCanceledOnTouchOutside(false);
        // 取消时listener
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        // 设定内容
        dlg.setContentView(layout);
        // Already showing when returned, so the caller can keep it to dismiss later.
        dlg.show();
        return dlg;
    }

    /**
     * whichButton：1 微信好友，2 微信朋友圈
     */
    public interface OnClassifyMessageFenXiang {
        void onClick(int whichButton);
    }
}
