/*
 * Wraps a classroom schedule popup response: code and msg, then a Data block holding a title and a
 * list of ClassRoomData rows. Nothing is preset, so data and list stay null when they are absent.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ClassRoomTanchuang
 * @Description: 课室的课表弹窗
 */
public class ClassRoomTanchuang implements Serializable {
    public String code;
    public String msg;
    public Data data;

    public static class Data implements Serializable{
        public String title;
        public List<ClassRoomData> list;
    }

    public static class ClassRoomData implements Serializable {
        public String fn;
        public String img;
        public String mobile;
        public String buyer;
        public String time;
    }
}
