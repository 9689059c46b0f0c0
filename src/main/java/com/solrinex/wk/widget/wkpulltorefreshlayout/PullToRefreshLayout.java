/*
 * Wraps its first child, the content, and lays three grey labels over it: a header at the top, a
 * footer at the bottom and a centred state label. onInterceptTouchEvent takes over a vertical drag
 * once it passes the touch slop and the content can't scroll further that way. onTouchEvent then
 * updates the label text and, on release past triggerDistance, calls refresh() or loadMore(). The
 * labels stay up until finishRefresh or finishLoadMore hides them, and showView swaps between the
 * content and the state label.
 */
package com.solrinex.wk.widget.wkpulltorefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

/**
 * 包住一个列表：在顶部下拉松手刷新，在底部上拉松手加载更多。
 * showView：0 列表，1 加载中，2 空数据，3 网络错误，4 没有更多（列表仍显示）。
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * Captured before the labels are added, so it is the layout's own child from XML.
     */
    private View contentView;
    private TextView headerView;
    private TextView footerView;
    private TextView stateView;
    private BaseRefreshListener refreshListener;

    /**
     * The system touch slop in pixels; smaller moves don't start a pull.
     */
    private final int touchSlop;
    //松手时超过这个距离才触发
    private final int triggerDistance;
    /**
     * Y of the last ACTION_DOWN, shared by both touch methods.
     */
    private float downY;
    //1 下拉 2 上拉
    private int pullMode = 0;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp, for example 180 px at density 3.
        triggerDistance = DisplayUtil.dp2Px(context, 60);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The labels are added after the content, so they are drawn over it.
        contentView = getChildAt(0);
        headerView = addLabel(Gravity.TOP);
        footerView = addLabel(Gravity.BOTTOM);
        stateView = addLabel(Gravity.CENTER);
    }

    private TextView addLabel(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        int padding = DisplayUtil.dp2Px(getContext(), 12);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        // FrameLayout gravity places the header, footer and state label.
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void showView(int type) {
        // Types 0 and 4 show the list and hide the state label, and any other value hides the
        // list. An unknown value such as 5 shows the state label with its previous text.
        stateView.setVisibility(type == 0 || type == 4 ? GONE : VISIBLE);
        contentView.setVisibility(type == 0 || type == 4 ? VISIBLE : GONE);
        switch (type) {
            case 1:
                stateView.setText("加载中...");
                break;
            case 2:
                stateView.setText("暂无数据");
                break;
            case 3:
                stateView.setText("网络错误，下拉重试");
                break;
            case 4:
                footerView.setText("没有更多了");
                footerView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Also hides a 没有更多了 footer set by showView(4).
     */
    public void finishRefresh() {
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    public void finishLoadMore() {
        footerView.setVisibility(GONE);
    }

    private boolean canPullDown() {
        // Pulling down is allowed when the content is hidden, so empty and error states can be
        // pulled to retry, or when the list is already at its top.
        return contentView.getVisibility() != VISIBLE || !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        // Pulling up works only from the bottom of a visible list.
        return contentView.getVisibility() == VISIBLE && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each gesture starts with no mode.
                pullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    pullMode = 1;
                } else if (dy < -touchSlop && canPullUp()) {
                    pullMode = 2;
                }
                // Returning true takes the rest of the gesture from the content, so later moves
                // reach onTouchEvent.
                return pullMode != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from this gesture's downY; on ACTION_DOWN, downY is reset below.
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reached when no child took the down event; returning true keeps the gesture
                // coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == 0) {
                    // The mode is chosen here when interception didn't set one, and no slop check
                    // is applied.
                    pullMode = dy > 0 && canPullDown() ? 1 : dy < 0 && canPullUp() ? 2 : 0;
                }
                if (pullMode == 1) {
                    // Example: at density 3, dragging 200 px down shows 松开刷新, while 150 px shows
                    // 下拉刷新.
                    headerView.setText(dy >= triggerDistance ? "松开刷新" : "下拉刷新");
                    headerView.setVisibility(VISIBLE);
                } else if (pullMode == 2) {
                    footerView.setText(-dy >= triggerDistance ? "松开加载" : "上拉加载更多");
                    footerView.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The label stays visible with 正在刷新... until finishRefresh.
                if (pullMode == 1 && dy >= triggerDistance) {
                    headerView.setText("正在刷新...");
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                } else if (pullMode == 2 && -dy >= triggerDistance) {
                    footerView.setText("正在加载...");
                    if (refreshListener != null) {
                        refreshListener.loadMore();
                    }
                } else {
                    // Released short of the trigger distance: both labels hide and nothing fires.
                    headerView.setVisibility(GONE);
                    footerView.setVisibility(GONE);
                }
                pullMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullMode = 0;
                return true;
            default:
                return true;
        }
    }
}
