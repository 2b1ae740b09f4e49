/*
 * Wraps one user search page, where data holds totalPage and this page's SearchFrend rows. ret and
 * msg are stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * User search pages (oddjob_search_user): {ret, msg, data: {totalPage, list}}.
 */
public class SearchFrendBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole search result spans.
         */
        private int totalPage;
        private List<SearchFrend> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<SearchFrend> getList() {
            return list;
        }
    }
}
