package com.solrinex.wk.widget.select_address.bean;

/**
 * 城市：编号和名字
 */
public class City {
    public String code;//编号 itemId
    public String name;//名字 areaname
}
