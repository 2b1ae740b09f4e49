/*
 * The logged-in user. It holds contact and profile text, three open id fields (qq, wx, gh), state
 * and account as ints, and userType, tim_userid and tim_sige. All fields are read-only.
 */
package com.zenvenor.oddjobs.bean;

/**
 * The logged-in user as the login, register and re-login answers carry it (data.user).
 */
public class UserInfo {
    private String id;
    /**
     * phone and idCard stay text, so leading zeros survive.
     */
    private String phone;
    private String nikename;
    private String headImg;
    private String sex;
    private String birthday;
    private String autograph;
    private String name;
    private String idCard;
    /**
     * Each open id is read through its own getter; nothing here says which of them is set.
     */
    private String qqOpenId;
    private String wxOpenId;
    private String ghOpenId;
    /**
     * Ints default to 0, so an absent state or account cannot be told from a real 0.
     */
    private int state;
    private int account;
    private String userType;
    private String tim_userid;
    private String tim_sige;

    public String getId() {
        return id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNikename() {
        return nikename;
    }

    public String getPhone() {
        return phone;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public String getSex() {
        return sex;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getGhOpenId() {
        return ghOpenId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getAccount() {
        return account;
    }

    public String getUserType() {
        return userType;
    }

    public String getTim_sige() {
        return tim_sige;
    }

    public String getTim_userid() {
        return tim_userid;
    }
}
