/*
 * Read-only holder of one package's fields: nothing in the class sets them, so they keep the
 * values filled in from the response, and money stays as text.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A service package on sale (type 1 recruitment, 2 local life): money yuan for num posts over monthnum months.
 */
public class AllService {
    private String id;
    private int type;
    private int monthnum;
    private String money;
    private int num;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getMonthnum() {
        return monthnum;
    }

    public String getMoney() {
        return money;
    }

    public int getNum() {
        return num;
    }
}
