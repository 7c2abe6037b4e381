package cn.lanvevia.yxtea.bean;

import java.util.List;

/**
 * 课程订单列表: the course twin of {@link ClassRoomOrderResp}.
 */
public class OrderResp {
    public OrderSummary summary;
    public List<Order> list;
}
