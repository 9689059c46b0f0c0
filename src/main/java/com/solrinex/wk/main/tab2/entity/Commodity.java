/*
 * Plain record for one product in a list. Every field, including prices, stock and quantity, is a
 * String, so any arithmetic must parse the text first and handle empty or non-numeric values.
 */
package com.solrinex.wk.main.tab2.entity;

/**
 * 商品列表里的一件商品
 */
public class Commodity {
    private String commodityID; // 商品id
    private String commodityImg; // 图片
    private String commodityName; // 名称
    private String priceOld; // 原价
    private String priceNew; // 现价
    private String inventoryNumber; // 库存
    private String productNum; // 购买数量

    public String getCommodityID() {
        return commodityID;
    }

    public void setCommodityID(String commodityID) {
        this.commodityID = commodityID;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public void setCommodityImg(String commodityImg) {
        this.commodityImg = commodityImg;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getPriceOld() {
        return priceOld;
    }

    public void setPriceOld(String priceOld) {
        this.priceOld = priceOld;
    }

    public String getPriceNew() {
        return priceNew;
    }

    public void setPriceNew(String priceNew) {
        this.priceNew = priceNew;
    }

    public String getInventoryNumber() {
        return inventoryNumber;
    }

    public void setInventoryNumber(String inventoryNumber) {
        this.inventoryNumber = inventoryNumber;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }
}
