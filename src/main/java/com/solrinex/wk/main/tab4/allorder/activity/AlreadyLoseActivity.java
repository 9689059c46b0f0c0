/*
 * Shows a fixed screen by inflating activity_already_lose; the view, data and click hooks from the
 * base activity are left empty, so nothing loads.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

public class AlreadyLoseActivity extends BaseActivity {
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_already_lose);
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
