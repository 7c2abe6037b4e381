/*
 * Response model of the home page: code and msg wrap data, which holds the teacher's Info and a
 * list of Visitor entries.
 */
package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 首页数据: the teacher's summary, certification states ("3" = certified) and recent visitors.
 */
public class IndexBean {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public Info info;
        public List<Visitor> visitors;
    }

    public static class Info {
        public String org_name;
        public String headimg;
        public String addr;
        /**
         * Each of the four certifications (education, teacher, name, major) is its own
         * AuthorState, so each is checked separately.
         */
        public AuthorState auth_edu;
        public AuthorState auth_teacher;
        public AuthorState auth_name;
        public AuthorState auth_major;
    }

    /**
     * role is kept as text, like every other visitor field.
     */
    public static class Visitor {
        public String id;
        public String role;
        public String headimg;
        public String name;
    }
}
