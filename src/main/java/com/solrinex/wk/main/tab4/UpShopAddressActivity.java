/*
 * Shows the shop-address layout in onCreate and leaves every base-class hook empty, so no views
 * are bound, no data is loaded and no clicks are handled.
 */
package com.solrinex.wk.main.tab4;

import android.os.Bundle;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

public class UpShopAddressActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_shop_address);
    }

    @Override
    protected void setOnCreateContentView() {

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
