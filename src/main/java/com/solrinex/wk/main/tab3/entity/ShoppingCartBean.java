/*
 * Plain data holder for one cart row, filled and read through its accessors; dressSize and
 * attribute have getters but no setters here, so through this class they read as 0 and null.
 */
package com.solrinex.wk.main.tab3.entity;

/**
 * 购物车的一行：购物车记录 id、商品名、图片、单价、数量和是否选中
 */
public class ShoppingCartBean {
    private String id;
    private String shoppingName;
    private String imageUrl;
    /**
     * Kept as a double, so sums of several rows can carry binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004, and need rounding before display.
     */
    private double price;
    private int count;
    //尺码和属性：购物车接口不返回，保持默认值
    private int dressSize;
    private String attribute;
    private boolean isChoosed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShoppingName() {
        return shoppingName;
    }

    public void setShoppingName(String shoppingName) {
        this.shoppingName = shoppingName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDressSize() {
        return dressSize;
    }

    public String getAttribute() {
        return attribute;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    /**
     * The only field that gets a setter for selection; the accessor pair is isChoosed/setChoosed
     * rather than getter style.
     */
    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }
}
