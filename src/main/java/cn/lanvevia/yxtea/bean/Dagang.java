package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * 课程大纲的一节: jie is the 1-based lesson number as text, num the 0-based index, des the title.
 */
public class Dagang implements Serializable {
    public String jie;
    public int num;
    public String des;
}
