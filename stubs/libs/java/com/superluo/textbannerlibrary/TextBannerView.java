package com.superluo.textbannerlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TextBannerView widget of com.superluo.textbannerlibrary (a scrolling text
 * banner that no registry here serves). Plain own code with only what the app calls:
 * setDatas(List) shows the lines one after another, one line at a time, turning every 3 seconds
 * while the view is on screen.
 */
public class TextBannerView extends TextView {
    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> datas = new ArrayList<String>();
    private int index;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 1) {
                index = (index + 1) % datas.size();
                setText(datas.get(index));
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** shows these lines, starting again from the first; the list is copied */
    public void setDatas(List<String> list) {
        datas = new ArrayList<String>(list);
        index = 0;
        setText(datas.isEmpty() ? "" : datas.get(0));
        restart();
    }

    private void restart() {
        handler.removeCallbacks(turn);
        if (datas.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turn, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(turn);
    }
}
