package com.solrinex.wk.widget.select_address.bean;

/**
 * 省份：编号和名字
 */
public class Province {
    public String code;//编号 itemId
    public String name;//名字 areaname
}
