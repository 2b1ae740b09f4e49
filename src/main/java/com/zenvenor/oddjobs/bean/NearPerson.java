/*
 * One user in a people list. nikename, sex, age, xingzuo, autograph, head_img, distance, datepast
 * and tim_userid are all text.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A user in the nearby/member lists.
 */
public class NearPerson {
    private String id;
    private String nikename;
    private String sex;
    /**
     * age and distance are text, so sorting them as strings puts "10" before "9"; parse them first
     * to compare them as numbers.
     */
    private String age;
    private String xingzuo;
    private String autograph;
    private String head_img;
    private String distance;
    private String datepast;
    /**
     * tim_userid is kept apart from id, and both have getters.
     */
    private String tim_userid;

    public String getId() {
        return id;
    }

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

    public String getDistance() {
        return distance;
    }

    public String getDatepast() {
        return datepast;
    }

    public String getTim_userid() {
        return tim_userid;
    }
}
