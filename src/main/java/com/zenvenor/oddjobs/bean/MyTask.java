/*
 * One row of My tasks, with every field as text. type and status hold strings such as "1" or "0",
 * so compare them with equals; == would test identity.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A task in My tasks (type "1" odd job .. "4" companion; status "0" open, "1" in progress, "2" done).
 */
public class MyTask {
    private String id;
    private String type;
    private String doc_type;
    private String status;
    private String title;
    private String reward;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getReward() {
        return reward;
    }
}
