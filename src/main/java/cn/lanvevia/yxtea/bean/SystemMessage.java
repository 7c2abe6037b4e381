/*
 * Response model for the system message list. Every Message field is a string, so the visited
 * check compares text rather than a number.
 */
package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 系统消息列表: visited "2" means read.
 */
public class SystemMessage {
    public String code;
    public String msg;
    public List<Message> data;

    public static class Message {
        public String id;
        public String title;
        public String time;
        public String info;
        public String visited;
    }
}
