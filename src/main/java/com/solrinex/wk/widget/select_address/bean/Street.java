package com.solrinex.wk.widget.select_address.bean;

/**
 * 街道：编号和名字
 */
public class Street {
    public String code;//编号 itemId
    public String name;//名字 areaname
}
