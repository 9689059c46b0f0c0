/*
 * Builds, places and shows a bottom-anchored dialog in one static call, then returns it already
 * showing. The title comes from the caller and the call row's label from Constants.contactUp.
 * Tapping that row passes 0 to the selection callback, then dismisses. Cancel and back both go
 * through cancel, which reaches the optional cancel listener.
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
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.utils.Constants;

/**
 * 底部弹出的联系电话菜单：标题、拨打电话（第 0 项）和取消。
 * 点拨打后先回调再关闭；点取消或按返回键时关闭并回调取消监听。
 */
public class ActionSheet {
    /**
     * Not instantiable; showSheet is the only way in.
     */
    private ActionSheet() {
    }

    public static Dialog showSheet(Context context, String title, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_action_sheet, null);
        // A minimum width far beyond any screen width makes the sheet as wide as the window
        // allows.
        layout.setMinimumWidth(10000);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_sheet_title);
        tv_title.setText(title);
        TextView tv_call = (TextView) layout.findViewById(R.id.tv_sheet_call);
        tv_call.setText("拨打电话：" + Constants.contactUp);
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing; dismiss afterwards does not
                // fire the cancel listener.
                actionSheetSelected.onClick(0);
                dlg.dismiss();
            }
        });
        layout.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, invokes the OnCancelListener before closing.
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
        // Pushes the edited position and gravity to the dialog's window.
        dlg.onWindowAttributesChanged(lp);
        // 点击外部不取消
        dlg.setCanceledOnTouchOutside(false);
        // 取消时listener
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        // 设定内容
        dlg.setContentView(layout);
        // Shown before returning, so callers get a live dialog they can dismiss themselves.
        dlg.show();
        return dlg;
    }

    /**
     * whichButton 为 0 时是拨打电话
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }
}
