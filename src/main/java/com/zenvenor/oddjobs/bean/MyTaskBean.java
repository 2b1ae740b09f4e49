/*
 * Wraps one My tasks page, where data holds totalPage and this page's MyTask rows. ret and msg are
 * stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * My tasks pages (alltask_URL, publishes_URL, orders_URL): {ret, msg, data: {totalPage, list}}.
 */
public class MyTaskBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole task list spans.
         */
        private int totalPage;
        private List<MyTask> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<MyTask> getList() {
            return list;
        }
    }
}
