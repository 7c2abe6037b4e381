/*
 * Carries an author verification state code, its display text read from the state_str key, and a
 * list of image strings.
 */
package cn.lanvevia.yxtea.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: AuthorState
 * @Description: 堂主认证状态
 */
public class AuthorState implements Serializable {

    public String state;
    @SerializedName("state_str")
    public String stateStr;
    public List<String> images;
}
