/*
 * Builds a confirmation dialog through a Builder. The setters store button labels and listeners,
 * and create() inflates the dialog_del layout, applies whatever was set and returns the dialog
 * without showing it. A label left null keeps the layout's own text, and a listener left null
 * leaves its button with no click handler. Neither button dismisses the dialog by itself, so the
 * listeners decide when it closes.
 */
package com.solrinex.wk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinex.wk.R;

public class DelDialog extends Dialog {


    public DelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String okBtn;
        private String cancelBtn;
        /**
         * Not a View listener itself, so create() wraps it in one for the confirm row.
         */
        private DelDialog.Builder.ClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View layout;

        public Builder(Context context) {
            this.context = context;
        }

        public DelDialog.Builder setOkBtn(String okBtn) {
            this.okBtn = okBtn;
            return this;
        }

        public DelDialog.Builder setCancelBtn(String cancelBtn) {
            this.cancelBtn = cancelBtn;
            return this;
        }

        public DelDialog.Builder setPositiveListener(DelDialog.Builder.ClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public DelDialog.Builder setNegativeListener(View.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /**
         * Callback for the confirm row; it takes no arguments, unlike the cancel listener, which
         * receives the clicked View.
         */
        public interface ClickListener {
            void click();
        }

        /**
         * Each call inflates a fresh layout into the layout field, so one Builder can create
         * several dialogs that don't share views. Touching outside the dialog does not cancel it.
         */
        public DelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DelDialog dialog = new DelDialog(context, R.style.paypwdStyle);
            dialog.setCanceledOnTouchOutside(false);
            layout = inflater.inflate(R.layout.dialog_del, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (okBtn != null) {
                ((TextView) layout.findViewById(R.id.tv_ok)).setText(okBtn);
            }
            if (cancelBtn != null) {
                ((TextView) layout.findViewById(R.id.tv_cancle)).setText(cancelBtn);
            }
            // set the confirm button
            if (positiveListener != null) {
                ((RelativeLayout) layout.findViewById(R.id.rl_ok)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveListener.click();
                    }
                });
            }
            // set the cancel button
            if (negativeListener != null) {
                ((RelativeLayout) layout.findViewById(R.id.rl_cancle)).setOnClickListener(negativeListener);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
