// Stand-in for the Easemob demo's DemoHXSDKHelper. The chat service is not available here:
// logout signs out of the stand-in chat manager and reports success on the main thread.
package com.easemob.chatuidemo;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
    private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return INSTANCE;
    }

    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMChatManager.getInstance().logout();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
