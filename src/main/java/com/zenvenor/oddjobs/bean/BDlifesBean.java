/*
 * Response wrapper for one page of local-life items; data holds the total page count and the
 * items, while ret and msg are held without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Local-life pages (lifelist_URL): {ret, msg, data: {totalPage, list}}.
 */
public class BDlifesBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        private int totalPage;
        private List<BDlifes> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<BDlifes> getList() {
            return list;
        }
    }
}
