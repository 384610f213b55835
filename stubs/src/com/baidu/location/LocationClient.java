// Stand-in for Baidu Location's com.baidu.location.LocationClient (SDK not available here).
// The "device": start() and requestLocation() post one fix to the listeners on the main thread.
// The fix is read at delivery time from the system properties location.city (default 北京市),
// location.province (default 北京市), location.addr (default province+city),
// location.lat (default 39.915) and location.lng (default 116.404).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = currentFix();
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(deliver);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fresh fix; returns 0 if one will be delivered, 1 if the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        main.post(deliver);
        return 0;
    }

    private BDLocation currentFix() {
        String city = System.getProperty("location.city", "北京市");
        String province = System.getProperty("location.province", "北京市");
        String addr = System.getProperty("location.addr",
                province.equals(city) ? city : province + city);
        BDLocation fix = new BDLocation();
        fix.setCity(city);
        fix.setProvince(province);
        fix.setAddrStr(addr);
        fix.setLatitude(parse(System.getProperty("location.lat"), 39.915));
        fix.setLongitude(parse(System.getProperty("location.lng"), 116.404));
        fix.setLocType(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        return fix;
    }

    private static double parse(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
