/*
 * One companion post in a list. title, dscpt and create_date are text, the hit count and distance
 * are ints, and the poster's head_img, nikename and tim_userid come with it.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A companion (约伴) post in the list.
 */
public class YBBean {
    private String id;
    private String title;
    private String dscpt;
    private String create_date;
    private int hitCount;
    /**
     * An int, as in LGTask, while FJOrder and NearPerson keep distance as text.
     */
    private int distance;
    private String head_img;
    private String nikename;
    private String tim_userid;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDscpt() {
        return dscpt;
    }

    public String getCreate_date() {
        return create_date;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getDistance() {
        return distance;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getNikename() {
        return nikename;
    }

    public String getTim_userid() {
        return tim_userid;
    }
}
