/*
 * Wraps one odd-job page, where data holds totalPage and this page's LGTask rows. ret and msg are
 * stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Odd-job pages (searchByIndustry_URL, oddjobSearch): {ret, msg, data: {totalPage, list}}.
 */
public class LGTaskBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole odd-job list spans.
         */
        private int totalPage;
        private List<LGTask> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<LGTask> getList() {
            return list;
        }
    }
}
