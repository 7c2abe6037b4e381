package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 授课时间: one weekday (week as shown, EngWeek as sent) with its time ranges.
 */
public class TeachTimeBean implements Serializable {
    public String week;
    public String EngWeek;
    public List<DayTime> TimeList = new ArrayList<DayTime>();

    public static class DayTime implements Serializable {
        public String stime = "--:--:--";
        public String etime = "--:--:--";
    }
}
