/*
 * Application object that, once onCreate runs, publishes itself, its context and a shared location
 * client through static fields, so code without a Context can reach them.
 */
package cn.lanvevia.yxtea.core;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;

public class YXApplication extends Application {

    /**
     * Null until onCreate runs, so static initializers that read it, such as YXHelper's request
     * queue, must run after application start.
     */
    public static Context applicationContext;
    public static LocationClient mLocationClient;
    private static YXApplication instance;

    private String userName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = this;
        mLocationClient = new LocationClient(this);
    }

    public static Context getAppContext() {
        return applicationContext;
    }

    public static YXApplication getInstance() {
        return instance;
    }

    /**
     * 保存环信用户名
     */
    public void setUserName(String userName) {
        // Only stored here; no getter reads it in this class.
        this.userName = userName;
    }
}
