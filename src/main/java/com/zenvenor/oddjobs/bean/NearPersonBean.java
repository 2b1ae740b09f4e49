/*
 * Wraps one page of people, where data holds totalPage and this page's NearPerson rows. ret and
 * msg are stored without getters.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * People pages (nearPserson_URL, getUserByMember): {ret, msg, data: {totalPage, list}}.
 */
public class NearPersonBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** One page of the list. */
    public static class Data {
        /**
         * Number of pages the whole people list spans.
         */
        private int totalPage;
        private List<NearPerson> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<NearPerson> getList() {
            return list;
        }
    }
}
