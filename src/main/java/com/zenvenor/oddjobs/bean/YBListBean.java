/*
 * Wraps one companion page, where data holds totalPage and this page's YBBean rows. ret and msg
 * are stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Companion pages (partners_URL, partnerSearch): {ret, msg, data: {totalPage, list}}.
 */
public class YBListBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole companion list spans.
         */
        private int totalPage;
        private List<YBBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<YBBean> getList() {
            return list;
        }
    }
}
