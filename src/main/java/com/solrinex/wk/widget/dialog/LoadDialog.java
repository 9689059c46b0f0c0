/*
 * Builds a loading dialog from the dialog_loading layout with the paypwdStyle theme, sized to wrap
 * its content. create() returns it without showing it; the caller shows and dismisses it.
 */
package com.solrinex.wk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrinex.wk.R;

public class LoadDialog extends Dialog {


    public LoadDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private View layout;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Touches outside don't cancel it, but cancelable stays at its default, so the back key
         * still does.
         */
        public LoadDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LoadDialog dialog = new LoadDialog(context, R.style.paypwdStyle);
            dialog.setCanceledOnTouchOutside(false);
            layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
