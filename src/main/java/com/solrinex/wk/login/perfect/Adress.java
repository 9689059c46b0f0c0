/*
 * Plain record of one region (province, city or county), with its id and name.
 */
package com.solrinex.wk.login.perfect;

/**
 * 地区（省、市、县）：编号和名字
 */
public class Adress {
    private String id;//编号 itemId
    private String name;//名字 areaname

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
