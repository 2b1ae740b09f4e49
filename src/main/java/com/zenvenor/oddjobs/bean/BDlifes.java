/*
 * One local-life list item: title, description, location, image file name, and begin and end
 * dates, all held as strings. The detail fields, with a hit count added, come from
 * BDlifesDetailBean instead.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A local-life post in the list.
 */
public class BDlifes {
    private String id;
    private String title;
    private String dscpt;
    private String location;
    private String img;
    private String begin_date;
    private String end_date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDscpt() {
        return dscpt;
    }

    public String getLocation() {
        return location;
    }

    public String getImg() {
        return img;
    }

    public String getBegin_date() {
        return begin_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
