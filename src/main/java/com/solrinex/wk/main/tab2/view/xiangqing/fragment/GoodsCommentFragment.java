/*
 * Fragment that only inflates fragment_goods_comment; its view, data and click hooks do nothing.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.fragment;

import android.view.View;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;

/**
 * 商品评价（详情页只声明了它，还没有放进标签页）
 */
public class GoodsCommentFragment extends BaseFragment {

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_goods_comment;
    }

    @Override
    protected void initView(View mRootView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {

    }
}
