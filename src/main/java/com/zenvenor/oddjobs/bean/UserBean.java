/*
 * Holds a login or register answer. The user sits one level down, reached as getData().getUser(),
 * and ret and msg have no getters.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Answer of phone_Login_URL, QQlogin, appuserLogingh and Regist_URL: {ret, msg, data: {user}}.
 */
public class UserBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UserInfo user;

        public UserInfo getUser() {
            return user;
        }
    }
}
