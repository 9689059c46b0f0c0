/*
 * Serializable record of the logged-in user's profile, company, balance and login state, so it can
 * be passed as a Serializable extra in an Intent or Bundle.
 */
package com.solrinex.wk.entity;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {
    private String uid;
    private String userPhone;
    private String userImg;
    private String userNickname;
    private String company_name;
    private String company_address;
    private String salt;
    //余额
    private double rrb;
    //0 未登录 2 已登录
    private int isLogin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public double getRrb() {
        return rrb;
    }

    public void setRrb(double rrb) {
        this.rrb = rrb;
    }

    public int getIsLogin() {
        return isLogin;
    }

    /**
     * Only 0 and 2 have a meaning given above; nothing here checks the value that is set.
     */
    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    public String toString() {
        // Leaves out salt, image, company address and balance, so printing a User does not show
        // them.
        return "User{uid='" + uid + "', userPhone='" + userPhone + "', userNickname='" + userNickname
                + "', company_name='" + company_name + "', isLogin=" + isLogin + "}";
    }
}
