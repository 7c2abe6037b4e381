// Stand-in for the Baidu location SDK's LocationClient (the device's position): start() reports
// one fixed position and address to every registered listener, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double LATITUDE = 39.983;
    private static final double LONGITUDE = 116.323;
    private static final String ADDRESS = "北京市海淀区中关村大街";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports one position and stops; the Baidu SDK keeps reporting at the scan span set on the
     * option, which this stub ignores along with the context.
     */
    public void start() {
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        final boolean withAddress = option == null || option.needAddress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(LATITUDE, LONGITUDE, withAddress ? ADDRESS : null);
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
    }
}
