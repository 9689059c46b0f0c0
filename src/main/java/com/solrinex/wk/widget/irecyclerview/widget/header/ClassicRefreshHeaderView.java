/*
 * Text-and-spinner refresh header. Each RefreshTrigger callback sets the label and shows or hides
 * the progress view, and the spinner is visible only while refreshing.
 */
package com.solrinex.wk.widget.irecyclerview.widget.header;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.widget.irecyclerview.RefreshTrigger;

/**
 * 经典刷新头：下拉刷新 / 松开刷新 / 正在刷新...
 */
public class ClassicRefreshHeaderView extends FrameLayout implements RefreshTrigger {
    private TextView tv_refresh;
    private View pb_refresh;

    public ClassicRefreshHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.layout_irecyclerview_classic_refresh_header_view, this);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        pb_refresh = findViewById(R.id.pb_refresh);
    }

    @Override
    public void onMove(int height, int refreshHeight) {
        pb_refresh.setVisibility(GONE);
        // Equal counts as far enough, so a pull of 100 with refreshHeight 100 shows 松开刷新.
        tv_refresh.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public void onRefresh() {
        // The only state that shows the spinner.
        pb_refresh.setVisibility(VISIBLE);
        tv_refresh.setText("正在刷新...");
    }

    @Override
    public void onReset() {
        // Returns to the same look as a pull below the threshold.
        pb_refresh.setVisibility(GONE);
        tv_refresh.setText("下拉刷新");
    }
}
