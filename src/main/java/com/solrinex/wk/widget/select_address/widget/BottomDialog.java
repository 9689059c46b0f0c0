/*
 * Dialog pinned to the bottom of the screen whose whole content is one AddressSelector; its public
 * methods only forward listeners and styling to it. Building the dialog builds the selector, which
 * starts the province request at once.
 */
package com.solrinex.wk.widget.select_address.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solrinex.wk.R;

/**
 * 底部弹出的四级地区选择（省、市、区县、街道），地区来自服务端
 */
public class BottomDialog extends Dialog {
    private AddressSelector selector;

    public BottomDialog(Context context) {
        // ActionSheet style from the app's resources.
        super(context, R.style.ActionSheet);
        init(context);
    }

    private void init(Context context) {
        selector = new AddressSelector(context);
        setContentView(selector.getView());
        Window window = getWindow();
        // Full width and a fixed height of 320 dp in pixels; at density 3 that is 960 px.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) (context.getResources().getDisplayMetrics().density * 320);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        selector.setOnAddressSelectedListener(listener);
    }

    /**
     * The close icon only calls this listener and this class never dismisses itself, so any
     * dismiss has to happen in the listener.
     */
    public void setDialogDismisListener(AddressSelector.OnDialogCloseListener listener) {
        selector.setOnDialogCloseListener(listener);
    }

    public void setSelectorAreaPositionListener(AddressSelector.onSelectorAreaPositionListener listener) {
        selector.setOnSelectorAreaPositionListener(listener);
    }

    //字号（sp）
    public void setTextSize(float sp) {
        selector.setTextSize(sp);
    }

    //以下颜色都是颜色资源id
    public void setIndicatorBackgroundColor(int colorRes) {
        selector.setIndicatorBackgroundColor(colorRes);
    }

    /**
     * Takes a colour resource id; it takes effect at once on tabs and rows.
     */
    public void setTextSelectedColor(int colorRes) {
        selector.setTextSelectedColor(colorRes);
    }

    public void setTextUnSelectedColor(int colorRes) {
        selector.setTextUnSelectedColor(colorRes);
    }
}
