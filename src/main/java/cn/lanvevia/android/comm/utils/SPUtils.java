/*
 * Wraps one private SharedPreferences file and picks the typed put or get call from the runtime
 * type of the value.
 */
package cn.lanvevia.android.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，值按类型保存
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // Any other default must be a String or null, since it is cast to String.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    /**
     * 用户 id；注册后存的是 int，登录后存的是 String，两种都按文本返回，没有时返回 ""
     */
    public static String getUid(Context context) {
        // getAll avoids the typed getters, which throw ClassCastException when the stored type
        // differs. An int 42 and a String "42" both come back as "42".
        Object uid = sp(context).getAll().get("UID");
        return uid == null ? "" : uid.toString();
    }
}
