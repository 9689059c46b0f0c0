/*
 * Checks on each vertical scroll change whether the first child's measured height has come fully
 * into view, and passes true or false to the single registered listener. Horizontal-only changes,
 * a missing listener or an empty view produce no callback.
 */
package com.solrinex.wk.widget.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能告诉外面是否滚到了底部的 ScrollView：每次滚动位置变化都回调一次，
 * isBottom 为 true 表示内容的最后一行已经露出来了
 */
public class BottomScrollView extends ScrollView {
    private OnScrollToBottomListener onScrollToBottomListener;

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Return early when there is no one to tell, no child to measure, or only the horizontal
        // offset moved; t == oldt means the vertical position did not change.
        if (onScrollToBottomListener == null || getChildCount() == 0 || t == oldt) {
            return;
        }
        View content = getChildAt(0);
        //已滚动的距离 + 可见高度 到了内容高度，就是到底了
        boolean isBottom = t + getHeight() - getPaddingTop() - getPaddingBottom() >= content.getMeasuredHeight();
        onScrollToBottomListener.onScrollBottomListener(isBottom);
    }
}
