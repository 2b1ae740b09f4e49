/*
 * One system message, holding its text and a create_date.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A system message; create_date in milliseconds.
 */
public class SystemMessage {
    private String content;
    /**
     * Text, unlike JFBean's long. A value such as 3000000000 passes the int limit, so parse it
     * with Long.parseLong.
     */
    private String create_date;

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }
}
