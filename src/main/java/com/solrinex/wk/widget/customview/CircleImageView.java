/*
 * Draws the image clipped to the largest circle that fits, centred in the view; anything outside
 * that circle is not painted.
 */
package com.solrinex.wk.widget.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内最大的圆裁剪后画出
 */
public class CircleImageView extends ImageView {
    /**
     * Reused on every draw and reset first, so no new Path is allocated per frame.
     */
    private final Path path = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 by 120 view gives radius 60 centred at (100, 60), so the circle touches
        // only the top and bottom edges.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Restoring to this saved count after drawing keeps the clip from reaching anything drawn
        // after this view.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
