/*
 * Models one classroom order, with Gson mapping snake_case keys onto private camelCase fields that
 * are exposed through getters and setters. String constants give the codes held by the goods type,
 * refund state, order state, refusal confirmation and comment flag fields, so callers compare them
 * with equals rather than as numbers. Rent times arrive as a list of date entries, each with its
 * own list of time strings. getOrdersImg is the only getter that changes a value on the way out:
 * it turns an empty image string into null.
 */
package cn.lanvevia.yxtea.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ClassRoomOrder
 * @Description: 课室订单数据模型类
 */
public class ClassRoomOrder implements Serializable {
    /**
     * Codes for goodsType. Compare them with equals, e.g.
     * GOODS_TYPE_GROUP.equals(order.getGoodsType()) is true when the field holds "2".
     */
    public static final String GOODS_TYPE_ONE2ONE = "1";
    public static final String GOODS_TYPE_GROUP = "2";
    public static final String GOODS_TYPE_CLASS = "3";

    // 退款状态：0 未申请，1 申请中，2 同意，3 不同意
    public final static String REFUND_STATE_NOT_APPLY = "0";
    /**
     * Stored in refundState and compared as strings, not parsed to int.
     */
    public final static String REFUND_STATE_PROCESSING = "1";
    public final static String REFUND_STATE_AGREE = "2";
    public final static String REFUND_STATE_DISAGREE = "3";

    /**
     * Only these four ordersState codes have constants; any other value read from ordersState has
     * no name in this class.
     */
    public final static String ORDER_STATE_CANCLED = "5";
    public final static String ORDER_STATE_TIMEOUT = "6";
    public final static String ORDER_STATE_CLOSED = "7";
    public final static String ORDER_STATE_REFUNDED = "10";


    /**
     * Flag values for isRefuseConfirm, held as the strings "0" and "1" rather than booleans.
     */
    public final static String IS_REFUSE_CONFIRM_FALSE = "0";
    public final static String IS_REFUSE_CONFIRM_TRUE = "1";

    /**
     * Flag values for isComment, again "0" and "1" as strings.
     */
    public final static String IS_COMMENT_FALSE = "0";
    public final static String IS_COMMENT_TRUE = "1";

    //{
    //    "date":"2014-10-31",
    //    "times":["13:00","13:30","14:00"]
    //}
    public static class DateTimeElement implements Serializable {
        /**
         * Taken from the date key by field name.
         */
        public String date;
        public List<String> times;
    }

    /**
     * Each field is filled from the key named in its annotation. Renaming the Java field is
     * harmless, but changing the annotation value stops that key from being read.
     */
    @SerializedName("orders_id")
    private String ordersId;
    @SerializedName("orders_sn")
    private String ordersSn;
    @SerializedName("orders_type")
    private String ordersType;
    @SerializedName("orders_name")
    private String ordersName;
    @SerializedName("orders_img")
    private String ordersImg;
    @SerializedName("goods_id")
    private String goodsId;
    /**
     * buyer_uid maps to buyerId, so its accessors are getBuyerId and setBuyerId.
     */
    @SerializedName("buyer_uid")
    private String buyerId;
    @SerializedName("buyer_name")
    private String buyerName;
    @SerializedName("buyer_mobile")
    private String buyerMobile;
    @SerializedName("orders_state")
    private String ordersState;
    @SerializedName("orders_state_str")
    private String ordersStateStr;
    /**
     * total_pay and old_pay stay strings, so any arithmetic needs a parse first.
     */
    @SerializedName("total_pay")
    private String totalPay;
    @SerializedName("old_pay")
    private String oldPay;
    @SerializedName("teach_addr")
    private String teachAddr;
    @SerializedName("teach_way")
    private String teachWay;
    /**
     * seller_uid maps to sellerId.
     */
    @SerializedName("seller_uid")
    private String sellerId;
    @SerializedName("seller_name")
    private String sellerName;
    /**
     * seller_mobile maps to a field spelled sellerMoblie, and getSellerMoblie and setSellerMoblie
     * keep that spelling.
     */
    @SerializedName("seller_mobile")
    private String sellerMoblie;
    /**
     * com_type maps to commentType, so the name differs from the key.
     */
    @SerializedName("com_type")
    private String commentType;
    @SerializedName("goods_num")
    private String goodsNum;
    /**
     * The countdown key lands in timeLeft as a string; nothing here converts it to a number.
     */
    @SerializedName("countdown")
    private String timeLeft;//倒计时字段

    @SerializedName("goods_type")
    private String goodsType;
    @SerializedName("goods_type_str")
    private String goodsTypeStr;
    @SerializedName("classroom_area")
    private String classroomArea;


    /**
     * Holds one of the REFUND_STATE codes, e.g. "1" while processing.
     */
    @SerializedName("refund_state")
    private String refundState;
    @SerializedName("refund_refuse_cause")
    private String refundRefuseCause;
    /**
     * Holds IS_REFUSE_CONFIRM_FALSE or IS_REFUSE_CONFIRM_TRUE.
     */
    @SerializedName("is_refuse_confirm")
    private String isRefuseConfirm;
    @SerializedName("confirm_refuse_cause")
    private String confirmRefuseCause;
    /**
     * confirmed_num and confirming_num are counts kept as strings.
     */
    @SerializedName("confirmed_num")
    private String confirmedNum;
    @SerializedName("confirming_num")
    private String confirmingNum;


    /**
     * ctime and the time fields below are strings kept in the form they arrive; none is parsed
     * here.
     */
    @SerializedName("ctime")
    private String ctime;
    @SerializedName("pay_time")
    private String payTime;
    @SerializedName("cancel_time")
    private String cancelTime;
    @SerializedName("close_time")
    private String closeTime;
    @SerializedName("refund_apply_time")
    private String refundApplyTime;
    @SerializedName("refund_time")
    private String refundTime;

    @SerializedName("begin_time")
    private String beginTime;
    @SerializedName("complete_time")
    private String completeTime;
    @SerializedName("first_rent_time")
    private String firstRentTime;

    @SerializedName("over_reason")
    private String overReason;

    /**
     * Holds IS_COMMENT_FALSE or IS_COMMENT_TRUE.
     */
    @SerializedName("is_comment")
    private String isComment;
    /**
     * rent_date maps to a field named rentData, with accessors getRentData and setRentData.
     */
    @SerializedName("rent_date")
    private String rentData;

    /**
     * Each element is one date with its time strings. The field stays null when the key is absent,
     * because it has no initializer.
     */
    @SerializedName("rent_time")
    private List<DateTimeElement> rentTime;

    /**
     * Public no-argument constructor: every field starts null until a setter or the parser fills
     * it.
     */
    public ClassRoomOrder() {

    }

    public String getRentData() {
        return rentData;
    }

    public void setRentData(String rentData) {
        this.rentData = rentData;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getOrdersId() {
        return ordersId;
    }

    public String getOrdersType() {
        return ordersType;
    }

    public void setOrdersId(String ordersId) {
        this.ordersId = ordersId;
    }

    /**
     * The parameter is named orderType, but it sets ordersType.
     */
    public void setOrdersType(String orderType) {
        this.ordersType = orderType;
    }

    public String getOrdersSn() {
        return ordersSn;
    }

    public void setOrdersSn(String ordersSn) {
        this.ordersSn = ordersSn;
    }

    public String getOrdersName() {
        return ordersName;
    }

    public void setOrdersName(String ordersName) {
        this.ordersName = ordersName;
    }

    /**
     * Maps both null and "" to null, so callers need only one null check; e.g. "" gives null,
     * while "a.png" is returned unchanged.
     */
    public String getOrdersImg() {
        return TextUtils.isEmpty(ordersImg) ? null : ordersImg;
    }

    public void setOrdersImg(String ordersImg) {
        this.ordersImg = ordersImg;
    }

    /**
     * Compare the result against the GOODS_TYPE constants with equals.
     */
    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsTypeStr() {
        return goodsTypeStr;
    }

    public void setGoodsTypeStr(String goodsTypeStr) {
        this.goodsTypeStr = goodsTypeStr;
    }

    public String getClassroomArea() {
        return classroomArea;
    }

    public void setClassroomArea(String classroomArea) {
        this.classroomArea = classroomArea;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }

    public String getOldPay() {
        return oldPay;
    }

    public void setOldPay(String oldPay) {
        this.oldPay = oldPay;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * Compare against the REFUND_STATE constants, e.g. REFUND_STATE_AGREE for "2".
     */
    public String getRefundState() {
        return refundState;
    }

    public void setRefundState(String refundState) {
        this.refundState = refundState;
    }

    public String getRefundRefuseCause() {
        return refundRefuseCause;
    }

    public void setRefundRefuseCause(String refundRefuseCause) {
        this.refundRefuseCause = refundRefuseCause;
    }

    public String getIsRefuseConfirm() {
        return isRefuseConfirm;
    }

    public void setIsRefuseConfirm(String isRefuseConfirm) {
        this.isRefuseConfirm = isRefuseConfirm;
    }

    public String getConfirmRefuseCause() {
        return confirmRefuseCause;
    }

    public void setConfirmRefuseCause(String confirmRefuseCause) {
        this.confirmRefuseCause = confirmRefuseCause;
    }

    public String getConfirmedNum() {
        return confirmedNum;
    }

    public void setConfirmedNum(String confirmedNum) {
        this.confirmedNum = confirmedNum;
    }

    public String getConfirmingNum() {
        return confirmingNum;
    }

    public void setConfirmingNum(String confirmingNum) {
        this.confirmingNum = confirmingNum;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getRefundApplyTime() {
        return refundApplyTime;
    }

    public void setRefundApplyTime(String refundApplyTime) {
        this.refundApplyTime = refundApplyTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getFirstRentTime() {
        return firstRentTime;
    }

    public void setFirstRentTime(String firstRentTime) {
        this.firstRentTime = firstRentTime;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    /**
     * Returns the stored list itself, so changes to it change this order.
     */
    public List<DateTimeElement> getRentTime() {
        return rentTime;
    }

    /**
     * Keeps the passed list reference rather than a copy, and accepts null.
     */
    public void setRentTime(List<DateTimeElement> rentTime) {
        this.rentTime = rentTime;
    }


    /**
     * ordersState holds a code such as ORDER_STATE_CLOSED ("7"), while ordersStateStr holds
     * separate display text.
     */
    public String getOrdersState() {
        return ordersState;
    }

    public void setOrdersState(String ordersState) {
        this.ordersState = ordersState;
    }

    public String getOrdersStateStr() {
        return ordersStateStr;
    }

    public void setOrdersStateStr(String ordersStateStr) {
        this.ordersStateStr = ordersStateStr;
    }

    public String getTeachWay() {
        return teachWay;
    }

    public void setTeachWay(String teachWay) {
        this.teachWay = teachWay;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerMoblie() {
        return sellerMoblie;
    }

    public void setSellerMoblie(String sellerMoblie) {
        this.sellerMoblie = sellerMoblie;
    }

    public String getOverReason() {
        return overReason;
    }

    public void setOverReason(String overReason) {
        this.overReason = overReason;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getTeachAddr() {
        return teachAddr;
    }

    public void setTeachAddr(String teachAddr) {
        this.teachAddr = teachAddr;
    }

}
