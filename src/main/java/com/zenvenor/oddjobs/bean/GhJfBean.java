/*
 * Holds the points answer. Only data has a getter, and only the inner Data is Serializable, so the
 * balance can travel in an Intent on its own while the wrapper cannot.
 */
package com.zenvenor.oddjobs.bean;

import java.io.Serializable;

/**
 * Answer of getGhpoints: {ret, msg, data: {order_amount}} with the GH account's points.
 */
public class GhJfBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** GH points balance; travels to GH_Move_JfActivity as the "ghbean" extra. */
    public static class Data implements Serializable {
        /**
         * Whole points as an int, with no fractional part.
         */
        private int order_amount;

        public int getOrder_amount() {
            return order_amount;
        }
    }
}
