/*
 * Holds one row of a mixed post list. TYPE names the kind of post, and the other fields cover what
 * the kinds show, such as reward, work_year or a place name. All fields are read-only.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A post of any kind in a mixed list (TYPE 1 odd job, 2 job, 3 local life, 4 companion).
 */
public class FJOrder {
    /**
     * The kind is an int here, while History and MyTask keep it as a String. An absent value reads
     * 0, which matches none of the kinds 1 to 4.
     */
    private int TYPE;
    private String id;
    private String title;
    private String content;
    private String img;
    /**
     * Distance is text here, while LGTask and YBBean hold it as an int.
     */
    private String distance;
    /**
     * Spelled hitCount, while JobList and JobInfodBean.Popular use hit_count.
     */
    private int hitCount;
    private String start_time;
    private String end_time;
    private String name;
    private String reward;
    private String work_year;
    private String education;
    private String provincename;
    private String cityname;

    public int getTYPE() {
        return TYPE;
    }

    public String getId() {
        return id;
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

    public String getDistance() {
        return distance;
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
