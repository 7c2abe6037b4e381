package cn.lanvevia.yxtea.util;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class EMChatUtil {

    /**
     * Logs in to the chat service. The account was created with the user name as its password.
     * Failures are only logged.
     */
    public static void login(Context context, final String username) {
        EMChatManager.getInstance().login(username, username, new EMCallBack() {
            @Override
            public void onSuccess() {
                L.i("chat login: " + username);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                L.i("chat login failed: " + code + " " + message);
            }
        });
    }
}
