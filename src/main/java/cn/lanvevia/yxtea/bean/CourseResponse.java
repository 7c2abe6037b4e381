/*
 * Holds one course list entry with every value, including prices, as a string.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * @ClassName: CourseResponse
 * @Description: 课程分类选项请求的课程列表数据模型类
 */
public class CourseResponse implements Serializable {
    public String course_id;
    public String title;
    public String course_type_id;
    public String course_type;
    public String teach_way;
    public String publish_state;
    public String publish_state_str;

    public String price;
    public String old_price;
    public String img;
    public String begin;
    public String age_group;

    /**
     * Delegates to Object's toString, so the text is the class name and hash code, not any field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
