/*
 * Wraps the industry list with follow flags, where data holds TradeAttention entries. totalPage,
 * ret and msg are stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Industries with follow state (lggetIndustryList_URL, getIndustryisattention_URL): {ret, msg, data: {list}}.
 */
public class TradeAttentionBean {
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
         * Entries compare by id alone, so contains and indexOf on this list match an industry
         * whatever its flag.
         */
        private List<TradeAttention> list;

        public List<TradeAttention> getList() {
            return list;
        }
    }
}
