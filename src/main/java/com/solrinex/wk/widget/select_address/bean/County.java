package com.solrinex.wk.widget.select_address.bean;

/**
 * 区县：编号和名字
 */
public class County {
    public String code;//编号 itemId
    public String name;//名字 areaname
}
