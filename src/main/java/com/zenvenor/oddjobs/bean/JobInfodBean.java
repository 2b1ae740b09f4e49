/*
 * Holds one job's detail together with a list of popular jobs. Data carries the fields of the
 * post, of the name, industry and scale group, and of the poster. Popular repeats the row shape of
 * JobList. On the wrapper only data has a getter; ret and msg are stored without one.
 */
package com.zenvenor.oddjobs.bean;

import java.util.List;

/**
 * Job detail (detail_URL): {ret, msg, data: {..., popular: [...]}}.
 */
public class JobInfodBean {
    private int ret;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The job detail. id has no getter, and every field except popular is text.
     */
    public static class Data {
        private String id;
        private String title;
        /**
         * Salary stays text; nothing here turns it into a number.
         */
        private String salary;
        private String provincename;
        private String cityname;
        /**
         * county is a third place level after provincename and cityname.
         */
        private String county;
        private String work_year;
        private String education;
        private String welfare;
        private String logo_img;
        private String name;
        private String industry;
        private String scale;
        private String dscpt;
        private String location;
        private String nikename;
        private String head_img;
        /**
         * create_date is text here, while JFBean keeps its date as a long.
         */
        private String create_date;
        /**
         * The poster has two ids, user_id and tim_userid. Both are read through their getters, and
         * nothing here links one to the other.
         */
        private String user_id;
        private String tim_userid;
        /**
         * Has no default value, so it stays null until filled; check it before looping over it.
         */
        private List<Popular> popular;

        public String getTitle() {
            return title;
        }

        public String getSalary() {
            return salary;
        }

        public String getProvincename() {
            return provincename;
        }

        public String getCityname() {
            return cityname;
        }

        public String getCounty() {
            return county;
        }

        public String getWork_year() {
            return work_year;
        }

        public String getEducation() {
            return education;
        }

        public String getWelfare() {
            return welfare;
        }

        public String getLogo_img() {
            return logo_img;
        }

        public String getName() {
            return name;
        }

        public String getIndustry() {
            return industry;
        }

        public String getScale() {
            return scale;
        }

        public String getDscpt() {
            return dscpt;
        }

        public String getLocation() {
            return location;
        }

        public String getNikename() {
            return nikename;
        }

        public String getCreate_date() {
            return create_date;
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

        public List<Popular> getPopular() {
            return popular;
        }
    }

    /** A popular job shown under the detail. */
    public static class Popular {
        /**
         * id has no getter, unlike JobList.getId, so a popular row exposes no id. Because Popular
         * is a separate class from JobList, it cannot be put into a List<JobList> without copying.
         */
        private String id;
        private String title;
        private String salary;
        private String name;
        private String location;
        private String work_year;
        private String education;
        private String nikename;
        private String head_img;
        /**
         * An int, spelled hit_count as in JobList. An absent value reads 0.
         */
        private int hit_count;

        public String getTitle() {
            return title;
        }

        public String getSalary() {
            return salary;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getWork_year() {
            return work_year;
        }

        public String getEducation() {
            return education;
        }

        public String getNikename() {
            return nikename;
        }

        public int getHit_count() {
            return hit_count;
        }

        public String getHead_img() {
            return head_img;
        }
    }
}
