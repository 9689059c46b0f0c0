/*
 * The constructor only stores the pager, the dots layout, the dot size and spacing in dp, and the
 * image paths. initVps builds the dots, sets an AdAdapter on the pager, hooks page and attach
 * listeners, marks dot 0 and schedules the first turn. Turning is one delayed Handler message:
 * startTurning removes any pending message, then posts a new one only when there are at least two
 * images and this instance's adapter is on the pager. The handler advances one page, and
 * onPageSelected schedules the next. Detaching drops the pending message and reattaching schedules
 * again.
 */
package com.solrinex.wk.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.utils.Constants;

/**
 * 轮播图：ViewPager 一页一张图（Constants.HTTPIMG + 路径），dotsLayout 里一页一个小圆点，
 * 当前页的点是主题色。每 4 秒自己翻到下一页，最后一页之后回到第一页；
 * 点图片时把页码（urls 的下标）交给 OnAdItemClickListener。
 * 同一个 ViewPager 再建一个 AdViewpagerUtil 时，旧的换掉了适配器，它的自动翻页就停下。
 */
public class AdViewpagerUtil {
    /**
     * The what code of the only message the handler reacts to.
     */
    private static final int TURN = 1;
    //自动翻页的间隔
    private static final int TURN_TIME = 4000;

    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    //圆点的直径和间距，单位 dp
    private int dotSize;
    private int dotSpace;
    /**
     * Fixed at construction; the page count, dot count and wrap-around all use its length.
     */
    private String[] urls;
    private ImageView[] dots;
    private AdAdapter adapter;
    private OnAdItemClickListener onAdItemClickListener;

    public interface OnAdItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Nothing is shown or scheduled until initVps is called.
     */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotsLayout, int dotSize, int dotSpace, String[] urls) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotsLayout = dotsLayout;
        this.dotSize = dotSize;
        this.dotSpace = dotSpace;
        this.urls = urls;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    /**
     * 建好圆点和页面，从第一页开始自动翻页
     */
    public void initVps() {
        initDots();
        adapter = new AdAdapter();
        viewPager.setAdapter(adapter);
        // setOnPageChangeListener replaces any listener set earlier the same way, so a newer
        // instance on the same pager takes over dot updates; listeners added with
        // addOnPageChangeListener are kept.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentDot(position);
                //手动或自动换页后都重新计时
                startTurning();
            }
        });
        // Attach listeners accumulate with each initVps on the same pager; the adapter check in
        // startTurning keeps the older ones from scheduling turns.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startTurning();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeMessages(TURN);
            }
        });
        setCurrentDot(0);
        startTurning();
    }

    private void initDots() {
        // Clears old dots so a rebuild does not add a second row.
        dotsLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px, rounded to the nearest pixel: dotSize 5 at density 1.5 is 7.5, plus 0.5 gives
        // 8 px.
        int size = (int) (dotSize * density + 0.5f);
        int space = (int) (dotSpace * density + 0.5f);
        dots = new ImageView[urls.length];
        for (int i = 0; i < urls.length; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(space, 0, space, 0);
            dotsLayout.addView(dot, params);
            dots[i] = dot;
        }
    }

    private void setCurrentDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            // A new oval drawable is made for each dot on every page change, so the state never
            // depends on the previous drawable.
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(context.getResources().getColor(i == position ? R.color.colorPrimary : R.color.white));
            dots[i].setImageDrawable(round);
            dots[i].setSelected(i == position);
        }
    }

    private void startTurning() {
        handler.removeMessages(TURN);
        // Removing first keeps at most one turn pending, so a manual swipe restarts the full 4
        // seconds instead of adding a second timer; with fewer than two images nothing is posted
        // and the banner stays still.
        if (urls.length > 1 && viewPager.getAdapter() == adapter) {
            handler.sendEmptyMessageDelayed(TURN, TURN_TIME);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps around: with three images, page 2 goes to (2 + 1) % 3 = 0.
            if (msg.what == TURN) {
                //已经换成别的轮播，或者界面已经不在了：不再翻页
                if (viewPager.getAdapter() != adapter || !viewPager.isAttachedToWindow()) {
                    return;
                }
                //换页后 onPageSelected 会再排下一次
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.length);
            }
        }
    };

    /**
     * Pages are plain ImageViews created per position and removed again in destroyItem, which is
     * why isViewFromObject compares the view with the returned object.
     */
    private class AdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each view captures its own position, so a tap reports the index in urls of the image
            // that was tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdItemClickListener != null) {
                        onAdItemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Loaded after addView, using the Context stored at construction.
            Glide.with(context).load(Constants.HTTPIMG + urls[position]).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
