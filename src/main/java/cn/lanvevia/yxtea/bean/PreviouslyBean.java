package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 过往经历列表: time is the display line, stime/etime/info fill the editor.
 */
public class PreviouslyBean {
    public String code;
    public String msg;
    public List<Exper> data;

    public static class Exper {
        public String id;
        public String stime;
        public String etime;
        public String info;
        public String time;
    }
}
