/*
 * Wraps one history page. ret reports the outcome, and data holds totalPage with this page's
 * History rows. msg is stored but has no getter.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * History pages (allLookHistory_URL): {ret, msg, data: {totalPage, list}}.
 */
public class HistoryBean {
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole history spans.
         */
        private int totalPage;
        private List<History> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<History> getList() {
            return list;
        }
    }
}
