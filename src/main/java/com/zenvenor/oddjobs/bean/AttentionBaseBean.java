/*
 * Response wrapper for one page of followed posts; data holds the page count and the rows, while
 * ret and msg have no getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Followed posts pages (oddjob_my_attention): {ret, msg, data: {totalPage, list}}.
 */
public class AttentionBaseBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * The total number of pages as sent, used together with the page of rows in list.
         */
        private int totalPage;
        private List<AttentionBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<AttentionBean> getList() {
            return list;
        }
    }
}
