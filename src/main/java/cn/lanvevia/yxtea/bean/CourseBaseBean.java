/*
 * Wraps a course API response: code and msg, plus a CourseData record whose discount field has
 * type T and syllabus field has type E, so one class serves whatever shapes a caller picks for
 * those parts. Most string fields start as "", and pics starts as an empty list. course_id, uid,
 * ctime, fn_android, discount, syllabus, is_discount, discount_rate and old_price start null.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 对应api格式的课程数据
 *
 */
public class CourseBaseBean<T, E> implements Serializable {
    public String code;
    public String msg;
    /**
     * Built eagerly with the same T and E, so data is non-null on a new instance.
     */
    public CourseData<T, E> data = new CourseData<T, E>();

    @SuppressWarnings("serial")
    public static class CourseData<T, E> implements Serializable {
        public String course_id;
        public String uid;
        public String ctime;
        public String course_type = "";
        public String course_type_str = "";
        public String cate_name = "";
        public String course_name = "";
        public String teach_way = "";

        public String age_min = "";
        public String age_max = "";

        public String teach_way_str = "";
        public String student_min = "";
        public String student_max = "";
        public String begin_time = "";
        public String period_num = "";
        public String period_length = "";
        public String price = "";
        public String intro = "";
        // 课程备注
        public String info = "";
        public String save_type = "";
        public String save_type_str = "";
        public List<Subject> fn_android;//科目信息 ，是一个列表第几天科目信息
        // 优惠信息
        public T discount;
        public boolean isYouhui;//是否是优惠价
        public List<Photo> pics = new ArrayList<Photo>();
        //是否打折
        public String is_discount;
        //打折率
        public String discount_rate;
        //原始价格
        public String old_price;
        public E syllabus;


    }

    /**
     * Unlike Course.YouHuiEntity, this class has an id, mutable fields and no null check. With no
     * no-argument constructor, it must be built with both values.
     */
    @SuppressWarnings("serial")
    public static class YouHuiEntity implements Serializable {
        public String id;
        public String period_num;//课时数
        public String price;//总价

        public YouHuiEntity(String period_num, String price) {
            this.period_num = period_num;
            this.price = price;
        }
    }
}
