/*
 * Same pager as the xiangqing widget NoScrollViewPager under this package. It adds only the two
 * constructors, so swipes are ignored and pages switch without animation.
 */
package com.solrinex.wk.main.tab2.adapter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分类页的 ViewPager：和商品详情的一样，不能用手指左右滑动，只在代码里 setCurrentItem 换页
 */
public class NoScrollViewPager extends com.solrinex.wk.main.tab2.view.xiangqing.widget.NoScrollViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
