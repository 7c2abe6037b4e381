package cn.lanvevia.yxtea.bean;


/**
 * 待评价: an order the current user has not commented on yet. id is the order id.
 */
public class WaitCommentEntity {
    public String id;
    public String goods_id;
    public String goods_type;
    public String goods_name;
    public String last_confirm_time;
    public String img;
    public String seller;
    public String seller_uid;
    public String buyer;
    public String buyer_uid;
    public String com_type;
}
