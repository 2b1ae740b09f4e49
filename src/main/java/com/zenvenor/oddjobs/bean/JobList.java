/*
 * One row of the recruitment list. It holds id, title, salary, name, location, work_year and
 * education, plus the poster's nikename and head_img and a hit count. All fields are read-only.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A job post in the recruitment list.
 */
public class JobList {
    private String id;
    private String title;
    /**
     * Salary stays text; nothing here converts it.
     */
    private String salary;
    private String name;
    private String location;
    private String work_year;
    private String education;
    private String nikename;
    private String head_img;
    /**
     * Spelled hit_count, unlike the hitCount of FJOrder and LGTask. An absent value reads 0.
     */
    private int hit_count;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSalary() {
        return salary;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getWork_year() {
        return work_year;
    }

    public String getEducation() {
        return education;
    }

    public String getNikename() {
        return nikename;
    }

    public String getHead_img() {
        return head_img;
    }

    public int getHit_count() {
        return hit_count;
    }
}
