/*
 * Order screen with four text tabs over a ViewPager whose pages come from MyOrderFragmentAdapter,
 * given the same titles array. initView looks up the title, pager and tab views, and initData and
 * initClick both read those fields, so it must run before them. The starting page comes from the
 * intent's "type" extra. Afterwards, tab taps move the pager and the pager's page-change listener
 * recolours the tabs through markTab, so the highlight follows swipes as well as taps.
 */
package com.solrinex.wk.main.tab4.allorder;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.allorder.adapter.MyOrderFragmentAdapter;

/**
 * 我的订单：四个标签页 全部 / 待付款 / 待发货 / 待收货（Order01..04Fragment）。
 * 标签文字由这里按 titles 显示并标出当前页；"type" 选开始的页：0 全部，1 待付款，2 待发货，3 待收货，
 * 4 待评价没有自己的页，已完成（待评价）的订单只在"全部"里，所以打开"全部"。
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * titles and tabs must have the same length: initData indexes titles by tab position, and the
     * range check for type uses titles.length.
     */
    private String[] titles = {"全部", "待付款", "待发货", "待收货"};
    private TextView[] tabs;
    private ViewPager mViewPager;
    private TextView tv_title;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_my_order);
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab0), (TextView) findViewById(R.id.tv_tab1),
                (TextView) findViewById(R.id.tv_tab2), (TextView) findViewById(R.id.tv_tab3)};
    }

    @Override
    protected void initData() {
        tv_title.setText("我的订单");
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setText(titles[i]);
        }
        mViewPager.setAdapter(new MyOrderFragmentAdapter(getSupportFragmentManager(), titles));
        // A missing extra defaults to 0. Example: type 2 keeps page 2, while type 4 or -1 falls
        // outside 0..3 and becomes page 0.
        int type = getIntent().getIntExtra("type", 0);
        //待评价（4）和不认识的值都打开全部
        int page = type >= 0 && type < titles.length ? type : 0;
        mViewPager.setCurrentItem(page);
        // Moving to the page the pager already shows, such as 0 at start, does not fire
        // onPageSelected, so the first highlight is set directly here.
        markTab(page);
    }

    @Override
    protected void initClick() {
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接跳到该页，不经过中间的页
                    mViewPager.setCurrentItem(page, false);
                }
            });
        }
        // Covers both swipes and taps, because a tap's setCurrentItem also triggers onPageSelected
        // whenever the page actually changes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
    }

    //当前页的标签橙色加下划线（selected 背景），其余灰色
    private void markTab(int page) {
        for (int i = 0; i < tabs.length; i++) {
            // setSelected switches the tab's background drawable to its selected state; the text
            // colour is chosen separately from two colour resources.
            tabs[i].setSelected(i == page);
            tabs[i].setTextColor(getResources().getColor(i == page ? R.color.colorPrimary : R.color.colorTitle));
        }
    }
}
