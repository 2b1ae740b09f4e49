/*
 * Wraps one system message page, where data holds totalPage and this page's SystemMessage rows.
 * ret and msg are stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * System message pages (oddjob_system_messsage): {ret, msg, data: {totalPage, list}}.
 */
public class SystemMessageBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole message list spans.
         */
        private int totalPage;
        private List<SystemMessage> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<SystemMessage> getList() {
            return list;
        }
    }
}
