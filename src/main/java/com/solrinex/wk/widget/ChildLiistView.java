/*
 * Adds only the two constructors of MyListView, so all measuring and scrolling behaviour comes
 * from MyListView.
 */
package com.solrinex.wk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solrinex.wk.widget.customview.MyListView;

/**
 * 放在另一个列表的行里的列表：和 MyListView 一样按全部行的高度展开，自己不滚动
 */
public class ChildLiistView extends MyListView {
    public ChildLiistView(Context context) {
        super(context);
    }

    public ChildLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
