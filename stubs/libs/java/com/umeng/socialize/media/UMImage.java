package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for an image of a share (Umeng share SDK, com.umeng.socialize, not served here): an
 * image resource of the app.
 */
public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
