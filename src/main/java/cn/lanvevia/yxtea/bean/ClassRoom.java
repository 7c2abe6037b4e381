/*
 * Holds classroom data with area, price and id kept as strings defaulting to "0", and detail
 * defaulting to "".
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassRoom
 * @Description: 课室信息
 */
public class ClassRoom implements Serializable {
    /**
     * The string defaults mean a new instance reads "0" rather than null for these values.
     */
    public String id = "0";
    public String area = "0";
    public String price = "0";
    public List<String> pics = new ArrayList<String>();
    public String detail = "";// 详细信息
    public List<TeachTimeBean> rentTime = new ArrayList<TeachTimeBean>();
    /**
     * rentType starts as "1", and the rent_type key maps onto it; pics and rentTime start empty,
     * while fn_android and devices start null.
     */
    @SerializedName("rent_type")
    public String rentType = "1";
    public List<Subject> fn_android;
    public List<String> devices;
}
