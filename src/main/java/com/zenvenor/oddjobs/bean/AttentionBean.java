/*
 * One followed post as read from the response; every field is a string, so type and start_time
 * must be compared or parsed as text.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A followed post (type "1" odd job, otherwise companion).
 */
public class AttentionBean {
    private String id;
    private String type;
    private String title;
    private String content;
    private String start_time;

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

    public String getStart_time() {
        return start_time;
    }
}
