// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (not served here):
// a device that reports the location given by settings. start() hands the registered listeners,
// on the main thread, a fix built from the system properties
//   oddjobs.location.latitude, oddjobs.location.longitude, oddjobs.location.province,
//   oddjobs.location.city, oddjobs.location.district, oddjobs.location.street
// (defaults: Tian'anmen, Beijing). With a scan span of 1000 ms or more it keeps reporting at that
// interval until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            // 监听者可能在回调里 stop/unRegister，所以先复制
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                if (!started) {
                    break;
                }
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The Context is ignored: unlike the SDK, which runs Baidu's location service through it, no
     * positioning is done here, and every fix comes from system properties.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** 发起定位：结果在主线程交给监听者 */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(report);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    private BDLocation currentLocation() {
        double latitude = Double.parseDouble(System.getProperty("oddjobs.location.latitude", "39.9087"));
        double longitude = Double.parseDouble(System.getProperty("oddjobs.location.longitude", "116.3975"));
        if (!option.wantsAddress()) {
            return new BDLocation(latitude, longitude, null, null, null, null);
        }
        return new BDLocation(latitude, longitude,
                System.getProperty("oddjobs.location.province", "北京市"),
                System.getProperty("oddjobs.location.city", "北京市"),
                System.getProperty("oddjobs.location.district", "东城区"),
                System.getProperty("oddjobs.location.street", "东长安街"));
    }
}
