/*
 * One notice's title, time and text. Serializable so it can travel in an Intent or Bundle.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeData implements Serializable {
    public String title;
    public String ctime;
    public String info;
}
