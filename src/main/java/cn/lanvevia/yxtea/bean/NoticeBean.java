/*
 * Response wrapper whose data is an ArrayList of NoticeData entries.
 */
package cn.lanvevia.yxtea.bean;

import java.util.ArrayList;

/**
 * 公告列表
 */
public class NoticeBean {
    public String code;
    public String msg;
    public ArrayList<NoticeData> data;
}
