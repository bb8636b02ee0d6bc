/*
 * Stand-in for the Baidu location SDK's LocationClient, a device with no receiver: each start()
 * posts one fix to the main looper, read then from the system properties "kukacar.lat" and
 * "kukacar.lng" (default 31.2304, 121.4737), and hands it to every registered listener unless
 * stop() came first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) return;
                BDLocation location = new BDLocation();
                location.setLatitude(Double.parseDouble(System.getProperty("kukacar.lat", "31.2304")));
                location.setLongitude(Double.parseDouble(System.getProperty("kukacar.lng", "121.4737")));
                location.setRadius(30f);
                // A copy: listeners unregister themselves and stop the client while being called.
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
