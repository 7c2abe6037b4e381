package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 动态: one post with its pictures and counts.
 */
public class DongTai {
    public String id;
    public String time;
    public String content;
    public List<String> pics;
    public int zhuangfaCount;
    public int zanCount;
    public int pinglunCount;
}
