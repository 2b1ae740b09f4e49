/*
 * Wraps one points-history page. ret reports the outcome, and data holds totalPage with this
 * page's JFBean entries. msg is stored without a getter.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Points history pages (list_URL): {ret, msg, data: {totalPage, list}}.
 */
public class JFLS_Bean {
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
        private List<JFBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<JFBean> getList() {
            return list;
        }
    }
}
