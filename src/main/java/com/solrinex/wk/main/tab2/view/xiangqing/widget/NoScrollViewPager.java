/*
 * ViewPager that ignores finger swipes. It neither intercepts nor handles touch events, so touches
 * reach the page's own controls, and pages change only through code.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的 ViewPager：只能点标签切换页面
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //不拦截，触摸交给页面里的控件
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //不处理滑动
        return false;
    }

    /**
     * Only the one-argument form is overridden; calling setCurrentItem(item, true) directly still
     * animates.
     */
    @Override
    public void setCurrentItem(int item) {
        //切换时不要滑动动画
        super.setCurrentItem(item, false);
    }
}
