/*
 * Describes a withdrawal card whose snake_case JSON keys are mapped onto camelCase fields by Gson
 * annotations.
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName: CashCard
 * @Description: 提现卡片
 */
public class CashCard implements Serializable {
    /**
     * Card type codes are kept as strings to match the String cardType field, so compare them with
     * equals, e.g. CARD_TYPE_ALIPAY.equals(card.cardType) for "2".
     */
    public final static String CARD_TYPE_WEIXIN = "1";
    public final static String CARD_TYPE_ALIPAY = "2";

    @SerializedName("card_sn")
    public String cardSn;
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("card_type_str")
    public String cardTypeStr;
    @SerializedName("ctime")
    public String ctime;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("openid")
    public String openid;
    @SerializedName("uid")
    public String uid;
}
