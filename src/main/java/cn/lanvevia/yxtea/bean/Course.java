/*
 * Holds a course being edited or published: numeric values as strings with defaults such as "0",
 * and a discount rate of "100". It also has lists for rent times, outline, discount tiers,
 * pictures and schedule, all starting empty. Discount tiers are YouHuiEntity pairs of period count
 * and total price that reject null, and schedule entries are Syllabus records.
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: Course
 * @Description: 课程模型类
 */
public class Course implements Serializable {
    public String id = "0";
    public String area = "0";
    public String price = "0";
    public String period_num = "0";
    public String discount_rate = "100";// 折扣率，默认100 不打折
    public String detail = "";// 详细信息
    public List<rent_time> rent_time = new ArrayList<Course.rent_time>();

    /**
     * fn_android, dagang, rent_type and old_price have no initializer and start null.
     */
    public List<Subject> fn_android;
    public String save_type = "1";
    public List<Dagang> listDagang = new ArrayList<Dagang>();
    public boolean isYouhui = false;//上架更新的时候是否使用优惠价
    public List<YouHuiEntity> youhuiData = new ArrayList<Course.YouHuiEntity>();//优惠数据
    public List<String> pics = new ArrayList<String>();
    public String dagang;
    public String rent_type;
    public List<Syllabus> syllabu = new ArrayList<Syllabus>();
    //优惠之前的价格
    public String old_price;

    /**
     * 课程安排
     *
     */
    public static class Syllabus implements Serializable {

        public String courseDate;//上课日期 "2014-11-11"

        public String period;//上课时间

        public String courseBeginTime;//开始上课时间：多个时段时取最小值

        public String courseEndTime;//结束上课时间：多个时段时取最后一个值的结束时间


    }

    /**
     * 课程时间段
     */
    public static class rent_time implements Serializable {
        public String stime;// 开始时间
        public String etime;// 结束时间
    }

    /**
     * 优惠信息
     *
     */
    public static class YouHuiEntity implements Serializable {
        /**
         * Only keshi carries an annotation, mapping it to period_num; price uses its own name.
         */
        @SerializedName("period_num")
        public final String keshi;//课时数
        public final String price;//总价


        /**
         * Throws NullPointerException if either argument is null, e.g. new YouHuiEntity("10",
         * "900") succeeds but new YouHuiEntity(null, "900") throws. The fields are final, so a
         * tier cannot change after construction.
         */
        public YouHuiEntity(String keshi, String price) {
            if (keshi == null || price == null)
                throw new NullPointerException("keshi 和 price 不能为null");
            this.keshi = keshi;
            this.price = price;
        }
    }
}
