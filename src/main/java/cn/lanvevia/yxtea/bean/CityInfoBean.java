package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * @ClassName: CityInfoBean
 * @Description: 城市POI检索信息下有用的数据信息
 */
public class CityInfoBean implements Serializable {
    /**
     * Text parts start empty so they can be joined without printing null.
     */
    public String city_province = "";// 省
    public String city_city = "";// 市
    public String city_county = "";// 县区
    public String city_place = "";// 地点
    public String descrip;// 描述
    /**
     * Unset coordinates read as 0.0.
     */
    public double latitude;// 纬度
    public double longitude;// 经度
    public String keyname;// 地点描述
}
