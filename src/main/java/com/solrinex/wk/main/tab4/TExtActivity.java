/*
 * Shows the activity_text layout; its view, data and click hooks are empty.
 */
package com.solrinex.wk.main.tab4;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

public class TExtActivity extends BaseActivity {
    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_text);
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
