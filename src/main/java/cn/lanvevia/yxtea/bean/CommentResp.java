/*
 * Models a comment summary as Gson reads it: counts and rates as strings, plus a CommentPool that
 * splits Comment entries into best, well and poor lists. Each field takes its JSON key from its
 * annotation, several under a different Java name, so renaming a key means editing the annotation,
 * not the field.
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @Name: CommentResp
 * @Description: 评论相关
 */
public class CommentResp implements Serializable {
    @SerializedName("best_num")
    public String bestNum;
    @SerializedName("rate_best")
    public String rateBest;
    @SerializedName("stay_num")
    public String stayNum;
    @SerializedName("poor_num")
    public String poorNum;
    @SerializedName("total")
    public String total;
    @SerializedName("well_num")
    public String wellNum;
    /**
     * The field keeps the snake_case key as its own name.
     */
    @SerializedName("whole_avg")
    public String whole_avg;

    @SerializedName("comment")
    public CommentPool comment;

    /**
     * One comment entry; every value, including ids, scores and time, arrives as a string.
     */
    public static class Comment implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("from_uid")
        public String fromUid;
        @SerializedName("from_user")
        public String fromUser;
        @SerializedName("to_user_name")
        public String toUserName;
        @SerializedName("to_user_role")
        public String toUserRole;
        /**
         * to_user_leve maps to toUserLeve, and that spelling is kept in the field.
         */
        @SerializedName("to_user_leve")
        public String toUserLeve;
        @SerializedName("com")
        public String com;
        @SerializedName("info")
        public String info;
        @SerializedName("time")
        public String time;
        /**
         * headimg maps to headImage.
         */
        @SerializedName("headimg")
        public String headImage;
        @SerializedName("overall")
        public String overAll;
        @SerializedName("com_one")
        public String comOne;
        @SerializedName("com_two")
        public String comTwo;
        @SerializedName("com_three")
        public String comThree;
        @SerializedName("role")
        public String role;
        /**
         * is_com maps to isEdited, a name unlike its key.
         */
        @SerializedName("is_com")
        public String isEdited;
        @SerializedName("is_room")
        public String isRoom;
        @SerializedName("for_name")
        public String forName;
        /**
         * for is a Java keyword, so the value of the for key is stored in forX.
         */
        @SerializedName("for")
        public String forX;
    }

    /**
     * A list is null when its key is absent, so check each one before iterating.
     */
    public static class CommentPool implements Serializable {
        @SerializedName("best")
        public List<Comment> best;
        @SerializedName("well")
        public List<Comment> well;
        @SerializedName("poor")
        public List<Comment> poor;
    }
}
