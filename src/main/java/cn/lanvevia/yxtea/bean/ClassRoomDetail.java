/*
 * Wraps a classroom detail response: code and msg, plus a Datas record holding the room's fields,
 * a major list typed as ClassRoomInfo.Major, and a Com block with a review count and a list of
 * PingJiaInfo reviews. Nested objects and most lists are created eagerly, so a fresh instance has
 * non-null data, com, major and imgs_array. new_device starts null.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassRoomDetail
 * @Description: 课室模型对象
 */
public class ClassRoomDetail implements Serializable {
    public String code;
    public String msg;
    public Datas data = new Datas();

    @SuppressWarnings("serial")
    public static class Datas implements Serializable {
        public String id;
        public String uid;
        public String area;
        public String price;
        public String addr;
        public String volume;
        public String imgs;
        public String is_rent;
        public List<String> imgs_array = new ArrayList<String>();
        public String info;
        public List<ClsRoomDevice> new_device;
        public List<ClassRoomInfo.Major> major = new ArrayList<ClassRoomInfo.Major>();
        public Com com = new Com();

        /**
         * Only id has accessors; every other field is read and written directly.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    @SuppressWarnings("serial")
    public static class Com implements Serializable {
        /**
         * num is a separate string that nothing here keeps equal to info.size().
         */
        public String num;
        public List<PingJiaInfo> info = new ArrayList<ClassRoomDetail.PingJiaInfo>();
    }

    @SuppressWarnings("serial")
    public static class PingJiaInfo implements Serializable {
        public String id;
        public String student_name;
        public String project_id;
        public String course_cate_id;
        public String student_id;
        public String role;
        public String course_cate_name;
        public String ctime;
        public String comment;
        public String info;
        public String com_one;
        public String com_two;
        public String com_three;
        public String overall;
        public String from_id;
        public String to_uid;

    }

}
