package com.umeng.socialize.bean;

/**
 * Stand-in for the share platforms of the Umeng share SDK (com.umeng.socialize, not served here):
 * the two the app shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
