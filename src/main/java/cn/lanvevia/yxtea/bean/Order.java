package cn.lanvevia.yxtea.bean;

/**
 * 课程订单: the same model and JSON keys as {@link ClassRoomOrder}.
 */
public class Order extends ClassRoomOrder {
}
