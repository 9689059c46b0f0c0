/*
 * Shows the closed-trade screen by inflating activity_already_close, and leaves the view, data and
 * click hooks of the base activity empty.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

/**
 *  交易关闭
 */
public class AlreadyCloseActivity extends BaseActivity {
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_already_close);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initClick() {
    }
}
