/*
 * Wraps one page of the bank card list answer. ret and msg report the outcome, and data holds the
 * page count with the cards of that page. With no setters or constructors, the private fields can
 * only be filled through reflection.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Bank card pages (getBankCard_URL): {ret, msg, data: {totalPage, list}}.
 */
public class BankCardBean {
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Counts pages, not cards; list holds only the cards of the current page.
         */
        private int totalPage;
        private List<BankCard> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<BankCard> getList() {
            return list;
        }
    }
}
