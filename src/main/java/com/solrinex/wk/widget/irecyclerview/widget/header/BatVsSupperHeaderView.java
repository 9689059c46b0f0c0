/*
 * Refresh header that slides two child images toward each other as the list is pulled. onMove
 * turns pull height into a horizontal offset, onRefresh parks both images near the centre, and
 * onReset puts them back at the start. Both children are looked up once inflation finishes, so the
 * callbacks rely on a layout that contains them.
 */
package com.solrinex.wk.widget.irecyclerview.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solrinex.wk.R;
import com.solrinex.wk.widget.irecyclerview.RefreshTrigger;

/**
 * 蝙蝠侠大战超人刷新头（layout_irecyclerview_refresh_header 的根布局）：
 * 下拉时两个人从两边向中间靠拢，刷新时面对面停在中间
 */
public class BatVsSupperHeaderView extends FrameLayout implements RefreshTrigger {
    private View iv_bat;
    private View iv_supper;

    public BatVsSupperHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv_bat = findViewById(R.id.iv_bat);
        iv_supper = findViewById(R.id.iv_supper);
    }

    @Override
    public void onMove(int height, int refreshHeight) {
        // Pull ratio is clamped to 0..1, and max(1, …) avoids dividing by zero. Example: width
        // 1080, bat width 100, half pulled gives (1 − 0.5) × 540 + 100 = 370, so the bat sits at
        // −370 and the other image at +370.
        float progress = Math.min(1f, height / (float) Math.max(1, refreshHeight));
        // 没拉开时在两边，拉够了在中间
        float distance = (1 - progress) * getWidth() / 2 + iv_bat.getWidth();
        iv_bat.setTranslationX(-distance);
        iv_supper.setTranslationX(distance);
    }

    @Override
    public void onRefresh() {
        iv_bat.setTranslationX(-iv_bat.getWidth());
        iv_supper.setTranslationX(iv_supper.getWidth());
    }

    @Override
    public void onReset() {
        // Progress 0 gives the same start offsets as before any pull.
        onMove(0, 1);
    }
}
