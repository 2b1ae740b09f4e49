/*
 * Wraps an industry or position list, where data holds Trade entries. totalPage, ret and msg are
 * stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Industry lists (oddjobgetIndustries_URL, getIndustryList_URL, recruitgetIndustries1_URL): {ret, msg, data: {list}}.
 */
public class TradeBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        private int totalPage;
        /**
         * Trade has no equals of its own, so contains on this list matches only the very same
         * object.
         */
        private List<Trade> list;

        public List<Trade> getList() {
            return list;
        }
    }
}
