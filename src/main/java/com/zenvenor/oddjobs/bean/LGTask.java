/*
 * One odd job in a list. title, content, head_img, start_date and create_date are text, while the
 * hit count and distance are ints.
 */
package com.zenvenor.oddjobs.bean;

/**
 * An odd job in the lists (home, odd jobs, search).
 */
public class LGTask {
    private String id;
    private String title;
    private String content;
    private String head_img;
    private String start_date;
    private String create_date;
    private int hitCount;
    /**
     * An int here, while FJOrder and NearPerson keep distance as text. An absent value reads 0,
     * the same as a real zero distance.
     */
    private int distance;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getStart_date() {
        return start_date;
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
}
