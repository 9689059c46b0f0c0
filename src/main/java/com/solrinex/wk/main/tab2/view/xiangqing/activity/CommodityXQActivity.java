/*
 * Shows the detail screen for the commodity whose goods_id extra is set by CommodityListActivity's
 * item click. initData builds a product-info fragment and a detail fragment, and gives each its
 * own Bundle carrying the same goods_id. It adds them to fragmentList in tab order and passes that
 * list and the matching titles to the pager adapter. Only after that is the tab strip bound to the
 * pager.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.gxz.PagerSlidingTabStrip;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab2.view.xiangqing.adapter.ItemTitlePagerAdapter;
import com.solrinex.wk.main.tab2.view.xiangqing.fragment.GoodsCommentFragment;
import com.solrinex.wk.main.tab2.view.xiangqing.fragment.GoodsDetailFragment;
import com.solrinex.wk.main.tab2.view.xiangqing.fragment.GoodsInfoFragment;
import com.solrinex.wk.main.tab2.view.xiangqing.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class CommodityXQActivity extends BaseActivity {

    public TextView tv_title;//标题栏
    public PagerSlidingTabStrip psts_tabs;
    public NoScrollViewPager vp_content;
    /**
     * Order matters: entry i is shown under title i of the array passed to ItemTitlePagerAdapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private GoodsInfoFragment goodsInfoFragment;//宝贝
    private GoodsDetailFragment goodsDetailFragment;//详情
    private GoodsCommentFragment goodsCommentFragment;//评论

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.commodityxiang);
    }

    @Override
    protected void initView() {
        psts_tabs = (PagerSlidingTabStrip) findViewById(R.id.psts_tabs);
        vp_content = (NoScrollViewPager) findViewById(R.id.vp_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        // A missing extra gives null, and that null is passed on to both fragments.
        String goods_id = getIntent().getStringExtra("goods_id");

        goodsInfoFragment = new GoodsInfoFragment();
        Bundle bundleInfo = new Bundle();
        bundleInfo.putString("goods_id", goods_id);
        goodsInfoFragment.setArguments(bundleInfo);
        fragmentList.add(goodsInfoFragment);

        goodsDetailFragment = new GoodsDetailFragment();
        Bundle bundleDetail = new Bundle();
        bundleDetail.putString("goods_id", goods_id);
        goodsDetailFragment.setArguments(bundleDetail);
        fragmentList.add(goodsDetailFragment);

        vp_content.setAdapter(new ItemTitlePagerAdapter(getSupportFragmentManager(), fragmentList,
                new String[]{"商品", "详情"}));
        // The limit of 3 is larger than the two pages added here.
        vp_content.setOffscreenPageLimit(3);
        // The strip is bound after setAdapter so that it can read the two titles from the adapter.
        psts_tabs.setViewPager(vp_content);

    }

    @Override
    protected void initClick() {

    }
}
