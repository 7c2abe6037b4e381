package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * 选中的租用时段: date is shown, date_timestamp identifies the slot.
 */
public class DateTime implements Serializable {
    public String date;
    public String date_timestamp;
}
