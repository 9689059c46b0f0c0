/*
 * Builds the header and footer labels around the inflated child once inflation finishes, then
 * reads touches in two steps. Interception records the down point and claims the gesture once the
 * finger has moved past the touch slop in a direction the content can't scroll. The view's own
 * touch handling then updates the label text as the finger moves and, on release, either calls the
 * listener or hides the label. downY and pullMode are shared by both handlers and reset on each
 * down.
 */
package com.solrinex.wk.widget.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个能滚动的内容（第一个子控件）：内容在顶部时下拉、松手超过 60dp 就刷新，
 * 内容在底部时上拉、松手超过 60dp 就加载更多。刷新和加载的提示条一直显示到
 * onHeaderRefreshComplete / onFooterRefreshComplete 被调用。
 */
public class PullToRefreshView extends LinearLayout {
    private View contentView;
    private TextView headerView;
    private TextView footerView;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    /**
     * Minimum travel before interception claims a pull, so taps and small jitters still reach the
     * content.
     */
    private final int touchSlop;
    //松手时超过这个距离才触发
    private final int triggerDistance;
    /**
     * Y of the latest ACTION_DOWN; every dy is measured from this fixed point, not from the
     * previous move.
     */
    private float downY;
    //1 下拉 2 上拉
    private int pullMode = 0;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so the children stack as header, content, footer.
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp rounded to pixels; at density 2.0 this is (int) 120.5 = 120px.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply at least one child; with none, contentView is null and the next
        // line throws.
        contentView = getChildAt(0);
        //内容占满提示条以外的高度
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Header goes in at index 0, before the content; footer at -1 is appended after it.
        headerView = addLabel(0);
        footerView = addLabel(-1);
    }

    private TextView addLabel(int index) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        // 12dp on every side, rounded the same way as triggerDistance.
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        addView(label, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        this.onHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
        this.onFooterRefreshListener = onFooterRefreshListener;
    }

    /**
     * Nothing else hides a label once a refresh has fired, so callers must call this when their
     * refresh finishes.
     */
    public void onHeaderRefreshComplete() {
        headerView.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        footerView.setVisibility(GONE);
    }

    //没拉够就松手：收起这次拉出来的提示条
    private void hideLabel() {
        if (pullMode == 1) {
            headerView.setVisibility(GONE);
        } else if (pullMode == 2) {
            footerView.setVisibility(GONE);
        }
    }

    /**
     * True when the content can't scroll further toward its top, i.e. it is already at the top.
     */
    private boolean canPullDown() {
        return !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset at each new gesture so a direction from the previous gesture can't carry
                // over.
                downY = ev.getY();
                pullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull starts only beyond the slop and only in a direction the content can't
                // scroll itself; otherwise the content keeps the gesture.
                if (dy > touchSlop && canPullDown()) {
                    pullMode = 1;
                } else if (dy < -touchSlop && canPullUp()) {
                    pullMode = 2;
                }
                // Returning true takes the rest of the gesture away from the content and sends
                // later events to onTouchEvent.
                return pullMode != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch, so on ACTION_DOWN it uses the old downY and goes unused.
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullMode = 0;
                // Reached when no child took the down; returning true keeps the rest of the
                // gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == 0) {
                    // Picks a direction when interception did not, with no slop applied; any move
                    // on the edge the content can't scroll counts.
                    pullMode = dy > 0 && canPullDown() ? 1 : dy < 0 && canPullUp() ? 2 : 0;
                }
                if (pullMode == 1) {
                    // Example at density 2: dy 130 >= 120 shows the release prompt, dy 100 the
                    // pull prompt.
                    headerView.setText(dy >= triggerDistance ? "松开刷新" : "下拉刷新");
                    headerView.setVisibility(VISIBLE);
                } else if (pullMode == 2) {
                    footerView.setText(-dy >= triggerDistance ? "松开加载" : "上拉加载更多");
                    footerView.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The distance is checked again at release, so dragging back below the threshold
                // before lifting cancels the refresh.
                if (pullMode == 1 && dy >= triggerDistance) {
                    headerView.setText("正在刷新...");
                    if (onHeaderRefreshListener != null) {
                        onHeaderRefreshListener.onHeaderRefresh(this);
                    }
                } else if (pullMode == 2 && -dy >= triggerDistance) {
                    footerView.setText("正在加载...");
                    if (onFooterRefreshListener != null) {
                        onFooterRefreshListener.onFooterRefresh(this);
                    }
                } else {
                    // A short release, or a gesture that never chose a direction, ends here.
                    hideLabel();
                }
                // Cleared so a later event without a new down can't reuse this direction.
                pullMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never triggers, even if the finger had passed the threshold.
                hideLabel();
                pullMode = 0;
                return true;
            default:
                return true;
        }
    }
}
