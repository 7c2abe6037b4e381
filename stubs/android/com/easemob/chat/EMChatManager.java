// Stand-in for the Easemob chat SDK's EMChatManager. The chat service is not available here:
// account creation, sign-in and sign-out do nothing and succeed (callbacks on the main thread).
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void createAccountOnServer(String username, String password) throws EaseMobException {
    }

    public void login(String username, String password, final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout() {
    }
}
