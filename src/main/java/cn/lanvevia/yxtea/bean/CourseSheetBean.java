/*
 * Models a timetable response: code, msg and a list of days, each with a date, a weekday and three
 * lists of Times slots.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Name: CourseSheetBean
 * @Description: 课程表信息
 */
public class CourseSheetBean implements Serializable {
    public String code;
    public String msg;
    /**
     * The outer list starts empty rather than null.
     */
    public List<Data> data = new ArrayList<CourseSheetBean.Data>();

    public static class Times implements Serializable {
        public String time_id;
        public String time;
        public String state;// 时间片状态：0 未占用，1已占用
        public String item;
    }

    public static class Data implements Serializable {
        public String date;
        public String weekday;
        /**
         * am, pm and evening have no initializer and start null, unlike the outer data list, so
         * check each before use.
         */
        public List<Times> am;
        public List<Times> pm;
        public List<Times> evening;
    }
}
