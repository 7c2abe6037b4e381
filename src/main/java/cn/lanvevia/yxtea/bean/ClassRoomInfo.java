/*
 * Holds one classroom list entry with its owner and room values as strings, plus a major list that
 * starts empty. Major, a cname and id pair, is also the element type of
 * ClassRoomDetail.Datas.major.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassRoomInfo
 * @Description: 课室信息
 */
public class ClassRoomInfo implements Serializable {
    public String id;
    public String uid;
    public String realname;
    public String headimg;
    public String area;
    public String mobile;
    public String rent_type;
    public String price;
    public String volume;
    public String imgs;
    public String fn;
    public String dist_info;
    public String dist;

    public List<Major> major = new ArrayList<Major>();

    /**
     * Shared with ClassRoomDetail, so a change to its fields affects both beans.
     */
    public static class Major implements Serializable {
        public String cname;
        public String id;
    }

}
