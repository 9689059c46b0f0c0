/*
 * Shows a bottom sheet listing the given addresses under a title and reports the one tapped.
 * showSheet stores the list and title in static fields and wraps the list in a MyAdaper that
 * writes each item's name into its row. On a tap it passes code 1 with that item's id and name to
 * the caller, then dismisses. Placement at the bottom and cancel handling follow the same steps as
 * the other bottom-sheet dialogs.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.login.perfect.Adress;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;

import java.util.ArrayList;

public class AddressDialog01 {
    private AddressDialog01() {
    }

    static ArrayList<Adress> adresses01 = new ArrayList<>();
    static String title = "";

    public static Dialog showSheet(Context context, String titlet, ArrayList<Adress> adresse, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        // The caller's list is held by reference, so the click handler reads whatever the list
        // holds at tap time, indexed by the tapped position.
        adresses01 = adresse;
        title = titlet;

        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_item01, null);
        // A minimum width far above any screen width makes the sheet span the full width the
        // window allows.
        layout.setMinimumWidth(10000);

        TextView mtitle = (TextView) layout.findViewById(R.id.title);
        mtitle.setText(title);
        ListView mListView = (ListView) layout.findViewById(R.id.mListView);
        adaper = new MyAdaper<Adress>(adresses01, R.layout.item_dialgo) {
            @Override
            public void bindView(ViewHolder holder, Adress obj, int poistion) {
                holder.setText(R.id.tv_tv,obj.getName());
            }
        };
        mListView.setAdapter(adaper);
        adaper.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The code passed here is always 1; only a row tap reports a choice.
                actionSheetSelected.onClick(1,adresses01.get(i).getId(),adresses01.get(i).getName());
                dlg.dismiss();
            }
        });

        // Gravity BOTTOM with x at 0 pins the sheet to the bottom edge, and
        // onWindowAttributesChanged applies the change.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        // 设置dialog 在shape中的bottom间距，不让dialog充满全屏
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // 点击外部不取消
        dlg.setCanceledOnTouchOutside(false);
        // 取消时listener
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        // 设定内容
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * Holds the adapter of the most recent sheet; each showSheet replaces it.
     */
    static MyAdaper<Adress> adaper = null;

    public interface OnActionSheetSelected {
        void onClick(int code,String id,String name);
    }
}
