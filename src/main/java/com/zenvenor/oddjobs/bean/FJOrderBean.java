/*
 * Wraps one page of a mixed post list. ret reports the outcome, and data holds totalPage, total
 * and this page's FJOrder rows. msg is stored but has no getter.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Mixed post pages (getByDistance_URL, searchList, oddjob_user_order): {ret, msg, data: {totalPage, total, list}}.
 */
public class FJOrderBean {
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
        private int totalPage;
        /**
         * The only page wrapper here that keeps total beside totalPage.
         */
        private int total;
        private List<FJOrder> list;

        public int getTotalPage() {
            return totalPage;
        }

        public int getTotal() {
            return total;
        }

        public List<FJOrder> getList() {
            return list;
        }
    }
}
