/*
 * Data holder for one item in an order: id, image path, name, unit price kept as a String,
 * quantity, the order-item id and a refund state code. ChildAdapter reads the image, name, money
 * and number for display. Being Serializable with no declared serialVersionUID, its stream form is
 * tied to this exact set of fields.
 */
package com.solrinex.wk.main.tab4.allorder.entity;

import java.io.Serializable;

/**
 * 订单里的一件商品（列表、详情、申请退款都用它；申请退款时放进 Intent，所以要能序列化）
 */
public class ItemGoodsBean implements Serializable {
    private String goodsID; // 商品id
    private String goodsImg; // 图片
    private String goodsName; // 名称
    /**
     * Because it is a String, it is shown exactly as received; any arithmetic needs parsing first.
     */
    private String goodsMoney; // 单价
    private int goodsNumber; // 数量
    private String order_pro_id; // 订单商品id，申请退款时提交
    /**
     * 0 is also the int default, so a bean whose refund state was never set reads as not applied.
     */
    private int refund_status; // 退款状态（0：未申请、103401：申请中、103402：退款成功、103403：拒绝退款）

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(String goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getOrder_pro_id() {
        return order_pro_id;
    }

    public void setOrder_pro_id(String order_pro_id) {
        this.order_pro_id = order_pro_id;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }
}
