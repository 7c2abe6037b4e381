package cn.lanvevia.android.comm.base;

/**
 * 接口返回 {code, msg, data}，code 为 "0" 表示成功
 */
public class DataResp<T> {

    public String code;
    public String msg;
    public T data;

    public boolean success() {
        return "0".equals(code);
    }
}
