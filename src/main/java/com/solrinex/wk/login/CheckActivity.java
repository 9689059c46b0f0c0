/*
 * Shows a fixed screen that sets its title and closes when the back area is tapped. LoginActivity
 * opens it for one login response value.
 */
package com.solrinex.wk.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

/**
 * 审核中
 */
public class CheckActivity extends BaseActivity {

    private LinearLayout ll_fanhui;
    private TextView tv_title;
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_check);
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_fanhui = (LinearLayout) findViewById(R.id.ll_fanhui);
    }

    @Override
    protected void initData() {
        tv_title.setText("审核中");
    }

    @Override
    protected void initClick() {
        // LoginActivity finishes itself before starting this screen, so closing here returns to
        // whatever activity was below the login screen.
        ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
