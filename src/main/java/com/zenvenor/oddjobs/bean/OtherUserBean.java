/*
 * Holds one other user's profile directly as data, with no page or nested wrapper.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Answer of oddjob_user_info: {ret, msg, data: user}.
 */
public class OtherUserBean {
    private int ret;
    private String msg;
    private OtherUserInfo data;

    public OtherUserInfo getData() {
        return data;
    }
}
