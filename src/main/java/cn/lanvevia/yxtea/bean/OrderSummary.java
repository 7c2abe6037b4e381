package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单列表概要: the list type sent as filter, and the counts the server returns with each page.
 */
public class OrderSummary implements Serializable {
    private String type;
    @SerializedName("data_num")
    private String dataNum;
    private String page;
    @SerializedName("total_page")
    private String totalPage;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataNum() {
        return dataNum;
    }

    public String getPage() {
        return page;
    }

    public String getTotalPage() {
        return totalPage;
    }
}
