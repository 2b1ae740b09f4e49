/*
 * Response wrapper for one local-life item's detail; the nested Data repeats the list item's
 * fields and adds hitCount.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Local-life detail (lifedetail_URL): {ret, msg, data}.
 */
public class BDlifesDetailBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Fields as sent; id is held but has no getter.
     */
    public static class Data {
        private String id;
        private String title;
        private String dscpt;
        private String location;
        private String img;
        private String begin_date;
        private String end_date;
        /**
         * The view count is an int here, while every other field in the class is a string.
         */
        private int hitCount;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getDscpt() {
            return dscpt;
        }

        public String getLocation() {
            return location;
        }

        public String getBegin_date() {
            return begin_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public int getHitCount() {
            return hitCount;
        }
    }
}
