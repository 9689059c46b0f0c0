/*
 * Shows the activity_batch_refund layout and nothing more: the view, data and click hooks that
 * BaseActivity requires are all empty.
 */
package com.solrinex.wk.main.tab4.allorder.activity.starsendgoos;

import android.os.Bundle;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

public class BatchRefundActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_batch_refund);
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
