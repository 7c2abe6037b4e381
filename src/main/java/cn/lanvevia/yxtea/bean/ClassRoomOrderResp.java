/*
 * Pairs an order summary with its list of ClassRoomOrder entries; both start null.
 */
package cn.lanvevia.yxtea.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ClassRoomOrderResp
 * @Description: 授课详情看子模块
 */
public class ClassRoomOrderResp implements Serializable {
    public OrderSummary summary;
    public List<ClassRoomOrder> list;
}
