/*
 * Holds the partnersdetail_URL reply in three fields: int ret, String msg and a nested Data
 * record. Only getData() is exposed, so ret and msg cannot be read from outside. There are no
 * setters or constructors, so the fields are filled from outside this class and keep Java defaults
 * (null, or 0 for ints) when nothing sets them.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Companion detail (partnersdetail_URL): {ret, msg, data}.
 */
public class YB_XQBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * One detail record. Every field except distance is a String, so the dates and the reward are
     * stored and returned as the text received, with no parsing.
     */
    public static class Data {
        private String id;
        private String title;
        private String reward;
        private String begin_date;
        private String end_date;
        private String dscpt;
        private String location;
        private String user_id;
        private String nikename;
        private String head_img;
        private String autograph;
        private String phone;
        private String tim_userid;
        /**
         * getDistance() returns 0 when this field was never set, which looks the same as a real
         * distance of 0.
         */
        private int distance;

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }

        public String getbegin_date() {
            return begin_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getDscpt() {
            return dscpt;
        }

        public String getAutograph() {
            return autograph;
        }

        public String getPhone() {
            return phone;
        }

        public String getNikename() {
            return nikename;
        }

        public String getLocation() {
            return location;
        }

        public int getDistance() {
            return distance;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getTim_userid() {
            return tim_userid;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
