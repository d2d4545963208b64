// Stand-in for the Baidu location SDK's LocationClient: a device whose position comes from the system properties location.*.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reports one fix, read from the properties location.latitude, location.longitude,
     * location.address, location.province, location.city, location.street and location.radius
     * (default: 东长安街, Beijing), to the listeners on the main thread.
     */
    public void start() {
        started = true;
        requestLocation();
    }

    /** Asks a started client for a new fix, reported as start() reports one; 1 when not started. */
    public int requestLocation() {
        if (!started) return 1;
        final BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty("location.latitude", "39.9087")),
                Double.parseDouble(System.getProperty("location.longitude", "116.3975")),
                Float.parseFloat(System.getProperty("location.radius", "30")),
                System.getProperty("location.address", "北京市东城区东长安街"),
                new Address(System.getProperty("location.province", "北京市"),
                        System.getProperty("location.city", "北京市"),
                        System.getProperty("location.street", "东长安街")));
        handler.post(() -> {
            if (!started) return;
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
        return 0;
    }

    public void stop() {
        started = false;
    }
}
