package com.solrinex.wk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在另一个列表的行里的列表：按全部行的高度展开，自己不滚动
 */
public class ChildLiistView extends ListView {
    public ChildLiistView(Context context) {
        super(context);
    }

    public ChildLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildLiistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
