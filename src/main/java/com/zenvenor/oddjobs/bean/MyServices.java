/*
 * One held service package. lastnum 0 means no posts are left, and because it is an int, an absent
 * value also reads 0. end_date stays text.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A service package the user holds (TYPE 1 recruitment, 2 local life): lastnum posts left until end_date.
 */
public class MyServices {
    private int TYPE;
    private int lastnum;
    private String end_date;

    public int getTYPE() {
        return TYPE;
    }

    public int getLastnum() {
        return lastnum;
    }

    public String getEnd_date() {
        return end_date;
    }
}
