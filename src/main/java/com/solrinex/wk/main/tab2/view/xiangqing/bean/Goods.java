/*
 * Holds one product's detail fields as plain strings with getters and setters and no logic of its
 * own. Prices, quantities, freight, inventory and sales are all Strings, so any numeric parsing,
 * comparison or formatting is left to callers. Every field starts as null and stays null until its
 * setter runs. The three wholesale tiers are kept as separate quantity and price fields numbered
 * one to three rather than as a list.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.bean;

public class Goods {
    private String id; // 商品id
    /**
     * pictureimage and image are two independent image fields, main picture and cover, and neither
     * is filled from the other.
     */
    private String pictureimage; // 主图
    private String image; // 封面
    /**
     * Tier fields pair by number: wholesaleNumberOne goes with wholesalePriceOne, and likewise for
     * Two and Three, but nothing here keeps a pair consistent.
     */
    private String wholesaleNumberOne; // 批发量一
    private String wholesalePriceTwo; // 批发价二
    private String wholesaleNumberThree; // 批发量三
    private String address; // 归属
    private String originalPrice; // 原价
    /**
     * The list screen shows the same tier-three price, read from wholesale_price_three, as its
     * current price.
     */
    private String wholesalePriceThree; // 批发价3
    private String freight; // 运费
    private String wholesaleNumberTwo; // 批发量二
    private String wholesalePriceOne; // 批发价一
    private String title; // 商品名称
    /**
     * Stored as text, so a value such as "12" must be parsed before any arithmetic.
     */
    private String inventory; // 库存数量
    private String proSpecifications; // 商品规格
    /**
     * Holds whatever text the setter was given; no count is kept or updated here.
     */
    private String sales; // 销量

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getProSpecifications() {
        return proSpecifications;
    }

    public void setProSpecifications(String proSpecifications) {
        this.proSpecifications = proSpecifications;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPictureimage() {
        return pictureimage;
    }

    public void setPictureimage(String pictureimage) {
        this.pictureimage = pictureimage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWholesaleNumberOne() {
        return wholesaleNumberOne;
    }

    public void setWholesaleNumberOne(String wholesaleNumberOne) {
        this.wholesaleNumberOne = wholesaleNumberOne;
    }

    public String getWholesalePriceTwo() {
        return wholesalePriceTwo;
    }

    public void setWholesalePriceTwo(String wholesalePriceTwo) {
        this.wholesalePriceTwo = wholesalePriceTwo;
    }

    public String getWholesaleNumberThree() {
        return wholesaleNumberThree;
    }

    public void setWholesaleNumberThree(String wholesaleNumberThree) {
        this.wholesaleNumberThree = wholesaleNumberThree;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getWholesalePriceThree() {
        return wholesalePriceThree;
    }

    public void setWholesalePriceThree(String wholesalePriceThree) {
        this.wholesalePriceThree = wholesalePriceThree;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getWholesaleNumberTwo() {
        return wholesaleNumberTwo;
    }

    public void setWholesaleNumberTwo(String wholesaleNumberTwo) {
        this.wholesaleNumberTwo = wholesaleNumberTwo;
    }

    public String getWholesalePriceOne() {
        return wholesalePriceOne;
    }

    public void setWholesalePriceOne(String wholesalePriceOne) {
        this.wholesalePriceOne = wholesalePriceOne;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }
}
