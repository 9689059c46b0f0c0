/*
 * Plain data holder for one delivery address: province, city, town and a detail line, plus
 * receiver name and phone, keyed by id. It is Serializable with no declared serialVersionUID, so
 * the runtime derives one from the class shape; adding or removing a field changes it, and a
 * serialized copy made with the old shape then fails to deserialize.
 */
package com.solrinex.wk.main.tab4.address.entity;

import java.io.Serializable;

/**
 * 收货地址，编辑时整个对象作为 Intent 参数传给编辑页
 */
public class Address implements Serializable {
    private String id;//地址id
    private String province;//省
    private String city;//市
    private String town;//区县
    private String address;//详细地址
    private String name;//收货人
    private String phone;//电话
    private int def;//100901 默认，100902 非默认

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The default flag stays a raw int; nothing here maps it to a boolean, so callers compare it
     * against the two codes themselves.
     */
    public int getDef() {
        return def;
    }

    public void setDef(int def) {
        this.def = def;
    }
}
