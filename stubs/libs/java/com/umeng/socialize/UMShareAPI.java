package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the entry of the Umeng share SDK (com.umeng.socialize, not served here). No share
 * app answers here, so there is no result to pass on.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
