/*
 * Holds one picture path, read and written only through its getter and setter.
 */
package com.solrinex.wk.widget.banner;

/**
 * 分类页顶部的图：只留图片路径
 */
public class Banners {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
