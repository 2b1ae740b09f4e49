/*
 * Wraps the position groups, where data holds the list of QZ_Trade groups. totalPage is stored but
 * has no getter, and neither ret nor msg has one.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Position groups (recruitgetIndustries_URL): {ret, msg, data: {list}}.
 */
public class QZ_TradeBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        private int totalPage;
        private List<QZ_Trade> list;

        public List<QZ_Trade> getList() {
            return list;
        }
    }
}
