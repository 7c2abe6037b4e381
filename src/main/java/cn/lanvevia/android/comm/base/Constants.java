/*
 * Holds app-wide constants: an API token string and one OkHttpClient shared by callers such as
 * UpYunUploadService.
 */
package cn.lanvevia.android.comm.base;

import com.squareup.okhttp.OkHttpClient;

public class Constants {

    /** 接口 token (tea_token) */
    public static final String TOKEN = "teacher-api-token";

    public static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();
}
