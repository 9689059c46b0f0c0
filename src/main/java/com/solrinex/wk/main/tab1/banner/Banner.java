/*
 * Plain record for one home carousel item. Title, image, webUrl and appurl can be read back, while
 * id and type are only stored.
 */
package com.solrinex.wk.main.tab1.banner;

/**
 * 首页轮播图的一条：点击时 webUrl 不为空就打开网页，否则 appurl 是要打开的二级分类
 */
public class Banner {
    private String id;
    private String title;
    private String image;
    /**
     * Non-empty means a click opens this page instead of the category in appurl.
     */
    private String webUrl;
    private String appurl;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
