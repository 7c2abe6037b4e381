package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 积分: the two balances and one page of the points history.
 */
public class MallScoreBean {
    @SerializedName("school_score")
    private String schoolScore;
    @SerializedName("yixue_score")
    private String yixueScore;
    private List<MallScoreEntity> list;

    public String getSchoolScore() {
        return schoolScore;
    }

    public String getYixueScore() {
        return yixueScore;
    }

    public List<MallScoreEntity> getList() {
        return list;
    }
}
