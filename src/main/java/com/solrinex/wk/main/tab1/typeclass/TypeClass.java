/*
 * Plain record for one cell of the home category grid: the second-level category id, title and
 * image path.
 */
package com.solrinex.wk.main.tab1.typeclass;

/**
 * 首页分类格子的一项：二级分类的 id、名称和图片路径
 */
public class TypeClass {
    private String id;
    private String title;
    private String img;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
