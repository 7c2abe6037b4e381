/*
 * Holds one classroom list entry with every value, including area and price, as a string.
 * publish_state comes with its display text in publish_state_str.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;

/**
 * @ClassName: ClassRoomResponse
 * @Description: 课室列表数据模型类
 */
public class ClassRoomResponse implements Serializable {
    public String classroom_id;
    public String rent_type;
    public String volume;
    public String area;
    public String price;
    public String publish_state;
    public String publish_state_str;

    public String imgs;
    public String fn;
    public String end;

    /**
     * Prints every field in declaration order with no identity data, so two entries with equal
     * fields print the same text.
     */
    @Override
    public String toString() {
        return "ClassRoomResponse [classroom_id=" + classroom_id
                + ", rent_type=" + rent_type + ", volume=" + volume + ", area="
                + area + ", price=" + price + ", publish_state="
                + publish_state + ", publish_state_str=" + publish_state_str
                + ", imgs=" + imgs + ", fn=" + fn + ", end=" + end + "]";
    }

}
