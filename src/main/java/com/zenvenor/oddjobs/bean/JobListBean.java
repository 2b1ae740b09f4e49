/*
 * Wraps one recruitment page, where data holds totalPage and this page's JobList rows. ret and msg
 * are stored without getters, so only data can be read.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Recruitment pages (recruitlist_URL): {ret, msg, data: {totalPage, list}}.
 */
public class JobListBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole recruitment list spans.
         */
        private int totalPage;
        private List<JobList> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<JobList> getList() {
            return list;
        }
    }
}
