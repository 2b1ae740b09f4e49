/*
 * One user found by search: nikename, sex, age, xingzuo, autograph, head_img and tim_userid, all
 * text. Unlike NearPerson it has no id, distance or datepast, so tim_userid is the only id it
 * carries.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A user found by oddjob_search_user.
 */
public class SearchFrend {
    private String nikename;
    private String sex;
    private String age;
    private String xingzuo;
    private String autograph;
    private String head_img;
    private String tim_userid;

    public String getNikename() {
        return nikename;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getTim_userid() {
        return tim_userid;
    }
}
