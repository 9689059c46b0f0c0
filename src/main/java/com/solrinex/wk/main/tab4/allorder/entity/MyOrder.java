/*
 * Holds one order as parsed from an order-list response: address and receiving fields, an order
 * code, type and status codes, a time, several money values kept as strings, and a list of goods
 * lines. Fields are filled one by one through setters and read back through getters. No setter
 * checks or converts its value, so whatever the caller passes is stored as is.
 */
package com.solrinex.wk.main.tab4.allorder.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单模块实体类
 */
public class MyOrder {

    String id;
    /**
     * The address fields, receivingWay and refund_fee start as empty strings, so their getters
     * return "" until set; the other String fields start as null.
     */
    private String addr_name = "";
    private String addr_tel = "";
    private String addr_txt = "";
    private String receivingWay = "";//接单方式

    private String order_codeId;
    /**
     * An unset order_type or order_status reads as 0, the same value the list fragment stores when
     * the response omits those keys.
     */
    private int order_type;
    private String order_time;
    /**
     * Money values are kept exactly as received, as text, so any sum or comparison needs parsing
     * first.
     */
    private String order_money;
    private int order_status;//订单状态
    private String totalPrice;//商品总价
    private String actualPayment;//实际支付
    private String refund_fee = "";
    private String freight; //运费
    private String deductibleAmount;//可抵扣的金额

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getDeductibleAmount() {
        return deductibleAmount;
    }

    public void setDeductibleAmount(String deductibleAmount) {
        this.deductibleAmount = deductibleAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getAddr_name() {
        return addr_name;
    }

    public void setAddr_name(String addr_name) {
        this.addr_name = addr_name;
    }

    public String getAddr_tel() {
        return addr_tel;
    }

    public void setAddr_tel(String addr_tel) {
        this.addr_tel = addr_tel;
    }

    public String getAddr_txt() {
        return addr_txt;
    }

    public void setAddr_txt(String addr_txt) {
        this.addr_txt = addr_txt;
    }

    public String getReceivingWay() {
        return receivingWay;
    }

    public void setReceivingWay(String receivingWay) {
        this.receivingWay = receivingWay;
    }

    /**
     * Starts as an empty list, so the goods getters return a usable list until a setter passes
     * null.
     */
    private List<ItemGoodsBean> orderDetailVoList = new ArrayList<>();

    public MyOrder() {
    }

    /**
     * getBeanGoodsList and getOrderDetailVoList return the same field, and both setters write it.
     * The list is kept by reference, so later changes to the passed list show up in this order.
     */
    public List<ItemGoodsBean> getBeanGoodsList() {
        return orderDetailVoList;
    }

    public void setBeanGoodsList(List<ItemGoodsBean> orderDetailVoList) {
        this.orderDetailVoList = orderDetailVoList;
    }

    public String getOrder_codeId() {
        return order_codeId;
    }

    public void setOrder_codeId(String order_codeId) {
        this.order_codeId = order_codeId;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;  //订单类型
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public List<ItemGoodsBean> getOrderDetailVoList() {
        return orderDetailVoList;
    }

    public void setOrderDetailVoList(List<ItemGoodsBean> orderDetailVoList) {
        this.orderDetailVoList = orderDetailVoList;
    }

    @Override
    public String toString() {
        // Includes the goods list through each ItemGoodsBean's own toString, but leaves out
        // order_status, totalPrice, actualPayment, refund_fee and deductibleAmount.
        return "MyOrder{" +
                "id='" + id + '\'' +
                ", addr_name='" + addr_name + '\'' +
                ", addr_tel='" + addr_tel + '\'' +
                ", addr_txt='" + addr_txt + '\'' +
                ", receivingWay='" + receivingWay + '\'' +
                ", order_codeId='" + order_codeId + '\'' +
                ", order_type=" + order_type +
                ", order_time='" + order_time + '\'' +
                ", order_money='" + order_money + '\'' +
                ", freight='" + freight + '\'' +
                ", orderDetailVoList=" + orderDetailVoList +
                '}';
    }
}
