package cn.lanvevia.yxtea.bean;

/**
 * 积分记录: what the points were for, the change (e.g. "+10") and when.
 */
public class MallScoreEntity {
    private String info;
    private String score;
    private String ctime;

    public String getInfo() {
        return info;
    }

    public String getScore() {
        return score;
    }

    public String getCtime() {
        return ctime;
    }
}
