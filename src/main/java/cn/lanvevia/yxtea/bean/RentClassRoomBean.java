/*
 * Response model for rentable rooms. data and its info list start non-null and empty, so code
 * reading data.info before a parse sees an empty list, not null.
 */
package cn.lanvevia.yxtea.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可租课室列表
 */
public class RentClassRoomBean {
    public String code;
    public String msg;
    public Data data = new Data();

    public static class Data {
        public List<ClassRoomInfo> info = new ArrayList<ClassRoomInfo>();
    }
}
