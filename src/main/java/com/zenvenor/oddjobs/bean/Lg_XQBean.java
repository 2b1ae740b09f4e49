/*
 * Holds one odd job's detail with its poster. The job part is title, reward, dates, location and
 * content; the poster part is user_id, u_name, u_img, autograph, phone and tim_userid. On the
 * wrapper only data is readable.
 */
package com.zenvenor.oddjobs.bean;

/**
 * Odd-job detail (oddjobdetail_URL): {ret, msg, data}.
 */
public class Lg_XQBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * id has no getter, so the detail never hands its own id back out.
         */
        private String id;
        private String title;
        private String reward;
        /**
         * Dates stay text; nothing here parses or compares them.
         */
        private String start_date;
        private String end_date;
        private String location;
        private String content;
        /**
         * The poster has two ids, user_id and tim_userid, and both are readable. Nothing here ties
         * one to the other.
         */
        private String user_id;
        private String u_name;
        private String u_img;
        private String autograph;
        private String phone;
        private String tim_userid;
        /**
         * The only int in Data. An absent distance reads 0, which cannot be told from a real zero
         * distance.
         */
        private int distance;

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getLocation() {
            return location;
        }

        public String getContent() {
            return content;
        }

        public String getAutograph() {
            return autograph;
        }

        public String getPhone() {
            return phone;
        }

        public String getU_name() {
            return u_name;
        }

        public int getDistance() {
            return distance;
        }

        public String getU_img() {
            return u_img;
        }

        public String getTim_userid() {
            return tim_userid;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
