/*
 * Another user's public profile: id, nikename, phone, headImg, autograph, userType and tim_userid,
 * all text and read-only. Its keys are camel case, such as headImg, unlike the head_img of the
 * list beans.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Another user's public profile shown by UserCenterActivity.
 */
public class OtherUserInfo {
    private String id;
    private String nikename;
    private String phone;
    private String headImg;
    private String autograph;
    /**
     * userType is text, so compare it with equals.
     */
    private String userType;
    private String tim_userid;

    public String getId() {
        return id;
    }

    public String getNikename() {
        return nikename;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getUserType() {
        return userType;
    }

    public String getTim_userid() {
        return tim_userid;
    }
}
