/*
 * Plain record for one notice in the news list, with id, title, date, summary, image and link.
 */
package com.solrinex.wk.main.tab1.notice;

/**
 * 货牛动态里的一条公告
 */
public class Notice {
    private String id; // 公告id，详情页地址用它
    private String title; // 标题
    private String cmIndate; // 发布时间
    private String content; // 摘要（接口的 remark）
    private String image_url; // 图片
    private String web_url; // 外链

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCmIndate() {
        return cmIndate;
    }

    public void setCmIndate(String cmIndate) {
        this.cmIndate = cmIndate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * web_url has only a setter, so the link is stored but never read back through this class.
     */
    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
