/*
 * Holds the authentication answer with ret, msg and a nested authen object, reached as
 * getData().getAuthen().
 */
package com.zenvenor.oddjobs.bean;

/**
 * Answer of getAuthen_URL: {ret, msg, data: {authen}}.
 */
public class RZ_ResultBean {
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * If data was never set, getData() returns null, so check it before calling getAuthen().
         */
        private Authen authen;

        public Authen getAuthen() {
            return authen;
        }
    }
}
