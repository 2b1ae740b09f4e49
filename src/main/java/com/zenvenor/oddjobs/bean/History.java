/*
 * One browsing-history row that copies the fields of the viewed post. It is like FJOrder, but it
 * holds the kind as text and has no distance field.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A browsing-history row (type "1" odd job, "2" job, "3" local life, "4" companion) with the viewed post's fields.
 */
public class History {
    /**
     * The kind is text, so compare it with equals against "1" to "4"; == would test identity, not
     * content.
     */
    private String type;
    private String id;
    private String title;
    private String content;
    private String img;
    /**
     * Uses the same key spelling as FJOrder. An absent count reads 0.
     */
    private int hitCount;
    /**
     * The times stay text; nothing here parses or compares them.
     */
    private String start_time;
    private String end_time;
    private String name;
    /**
     * The reward is text as received; no number conversion happens here.
     */
    private String reward;
    private String work_year;
    private String education;
    private String provincename;
    private String cityname;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public int getHitCount() {
        return hitCount;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public String getWork_year() {
        return work_year;
    }

    public String getEducation() {
        return education;
    }

    public String getProvincename() {
        return provincename;
    }

    public String getCityname() {
        return cityname;
    }
}
