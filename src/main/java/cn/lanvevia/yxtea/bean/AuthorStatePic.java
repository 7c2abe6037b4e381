/*
 * Extends the verification state with a card number and a user name, read from the cardid and
 * user_name keys.
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName: AuthorStatePic
 */
public class AuthorStatePic extends AuthorState implements Serializable {
    @SerializedName("cardid")
    public String cardId;
    @SerializedName("user_name")
    public String userName;
}
