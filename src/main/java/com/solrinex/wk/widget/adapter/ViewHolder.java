/*
 * Row helper behind MyAdaper. bind either inflates the layout and stores a new holder in the root
 * view's tag, or takes the holder back from a recycled view's tag, and in both cases records the
 * current position. getView caches each child lookup by id in a SparseArray, so each id is
 * searched once per row. The setters return this for chaining, and the two image setters prefix
 * Constants.HTTPIMG to the path.
 */
package com.solrinex.wk.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrinex.wk.utils.Constants;

/**
 * MyAdaper 的行：缓存行里的控件，提供常用的设置方法
 */
public class ViewHolder {
    private SparseArray<View> mViews;
    private View item;
    private int position;
    private Context context;

    /**
     * Private, so holders come only from bind, which keeps each holder paired with its view's tag.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
        this.mViews = new SparseArray<View>();
        this.context = context;
        View convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        convertView.setTag(this);
        item = convertView;
    }

    public static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutRes);
        } else {
            // A recycled view must have been made by this class, or the cast of its tag fails.
            holder = (ViewHolder) convertView.getTag();
            holder.item = convertView;
        }
        // Set on every bind because a recycled holder moves between positions.
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        T t = (T) mViews.get(id);
        if (t == null) {
            // A missing id gives null and caches null, so the search is repeated on the next call.
            t = (T) item.findViewById(id);
            mViews.put(id, t);
        }
        return t;
    }

    public View getItemView() {
        return item;
    }

    public int getItemPosition() {
        return position;
    }

    public ViewHolder setText(int id, CharSequence text) {
        View view = getView(id);
        // Views that are not TextViews are ignored without error.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    //带删除线的文字（原价）
    public ViewHolder setFlags(int id, String text) {
        // Unlike setText this casts directly, so an id that is not a TextView throws
        // ClassCastException.
        TextView view = getView(id);
        view.setText(text);
        // setFlags replaces all paint flags with strike-through plus anti-alias; the paint stays
        // with the recycled view, so later rows reusing it keep the strike-through.
        view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return this;
    }

    public ViewHolder setImageResource(int id, int drawableRes) {
        View view = getView(id);
        // Views that are not ImageViews get the drawable as their background instead.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        } else {
            view.setBackgroundResource(drawableRes);
        }
        return this;
    }

    //网络图片，方形
    public ViewHolder setImagechang(int id, String imgPath) {
        ImageView view = getView(id);
        Glide.with(context).load(Constants.HTTPIMG + imgPath).into(view);
        return this;
    }

    //网络图片，圆形
    public ViewHolder setImageyuan(int id, String imgPath) {
        final ImageView view = getView(id);
        // The bitmap goes to a custom target, which wraps it in a circular RoundedBitmapDrawable
        // before setting it, instead of Glide setting it directly.
        Glide.with(context).load(Constants.HTTPIMG + imgPath).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        round.setCircular(true);
                        view.setImageDrawable(round);
                    }
                });
        return this;
    }

    /**
     * visible takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public ViewHolder setVisibility(int id, int visible) {
        getView(id).setVisibility(visible);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
