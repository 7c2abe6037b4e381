/*
 * Response model of chosen teaching times, grouped by weekday. Each Week holds its weekday code,
 * its display text and a list of start/end Time pairs.
 */
package cn.lanvevia.yxtea.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选授课时间
 */
public class SelectTeachTime {
    public String code;
    public String msg;
    /**
     * Starts as an empty list rather than null, as does each Week's list.
     */
    public List<Week> data = new ArrayList<Week>();

    public static class Week {
        public String weekday;
        public String weekday_str;
        public List<Time> list = new ArrayList<Time>();
    }

    public static class Time {
        public String stime;
        public String etime;
    }
}
