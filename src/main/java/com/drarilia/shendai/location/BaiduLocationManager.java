/*
 * Wraps a Baidu LocationClient as a process-wide singleton that keeps the newest fix in static
 * state and passes each fix to at most one listener. The constructor first configures a
 * high-accuracy bd09ll client with address lookup. It then registers activity lifecycle callbacks
 * that count started activities and call startLocation when that count rises from 0 to 1. The
 * static getters read lastLocation and return 0 or "" until a fix arrives. release stops the
 * client, clears the static state and the singleton, and unregisters the callbacks, so a later
 * getInstance builds everything again.
 */
package com.drarilia.shendai.location;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 百度定位管理类：负责定位初始化、位置监听、生命周期同步
 */
public class BaiduLocationManager {
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly constructed
     * manager.
     */
    private static volatile BaiduLocationManager instance;
    /**
     * Only the application context is kept, and registerActivityLifecycle depends on it being an
     * Application.
     */
    private WeakReference<Context> contextRef;
    private LocationUpdateListener locationUpdateListener;

    // 百度核心对象：定位客户端、最新定位数据
    private static LocationClient locationClient;
    /**
     * Static so the getters work without an instance; each non-null fix overwrites it and release
     * clears it.
     */
    private static BDLocation lastLocation;

    // App 生命周期标记
    private boolean isBackground = true;
    /**
     * Switching from activity A to B starts B (count 2) before stopping A (count 1), so the count
     * never reaches 0 and no new start is triggered.
     */
    private int foregroundActivities = 0;
    /**
     * Kept so that release can unregister them.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // ====================== 初始化 ======================
    private BaiduLocationManager(Context context) {
        // 用弱引用持有 Context，防止内存泄漏
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        // The client must exist before the callbacks are registered, because startLocation returns
        // early while locationClient is null.
        initLocationClient();
        registerActivityLifecycle();
    }
    /**
     * 最后一次获取的位置信息
     */
    public static BDLocation getLastLocation() {
        return lastLocation;
    }
    public static String getLocationAddress(){
        // The guard checks getAddrStr, but the result joins province, city and street from
        // getAddress with no separator between them.
        if (lastLocation!=null&&!TextUtils.isEmpty(lastLocation.getAddrStr())){
            return  lastLocation.getAddress().province+lastLocation.getAddress().city+lastLocation.getAddress().street;
        }
        return  "";
    }
    public static double getLatitude(){
        // A value of 0 means there is no fix yet and cannot be told apart from a real coordinate
        // of 0.
        return  lastLocation!=null?lastLocation.getLatitude():0;
    }
    public static double getLongitude(){
        return  lastLocation!=null?lastLocation.getLongitude():0;
    }

    public static BaiduLocationManager getInstance(Context context) {
        // The first check skips locking once the instance exists, and the second stops two threads
        // from both building one. Once the manager exists, later context arguments are ignored.
        if (instance == null) {
            synchronized (BaiduLocationManager.class) {
                if (instance == null) {
                    instance = new BaiduLocationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化百度定位客户端
     */
    private void initLocationClient() {
        try {
            Context context = contextRef.get();
            // When the context is gone, no client is created, and startLocation and stopLocation
            // then do nothing.
            if (context == null) return;

            // 百度隐私合规
            LocationClient.setAgreePrivacy(true);

            // 创建定位客户端
            locationClient = new LocationClient(context);

            // 定位参数配置
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");       // 百度坐标系
            option.setOpenGps(true);            // 打开GPS
            option.setIsNeedAddress(true);      // 返回详细地址
            option.setNeedNewVersionRgc(true);  // 获取完整地址

            locationClient.setLocOption(option);

            // 注册定位回调
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Null fixes are dropped, so lastLocation keeps the previous fix.
                    if (location == null) return;
                    // 保存最新定位数据
                    lastLocation = location;
                    LogUtils.e(lastLocation.getAddrStr());
                    // 推送定位更新
                    if (locationUpdateListener != null) {
                        locationUpdateListener.onLocationUpdated(location);
                    }
                }
            });
        } catch (Exception e) {
            // A setup failure is only printed, and the constructor still goes on to register the
            // lifecycle callbacks.
            e.printStackTrace();
        }
    }

    /**
     * 监听 App 前后台切换，回到前台时开启定位
     */
    private void registerActivityLifecycle() {
        Context context = contextRef.get();
        // Callbacks are registered only when the stored context is an Application, which is also
        // the case release checks before unregistering.
        if (context instanceof Application) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    foregroundActivities++;
                    // Only the move from 0 to 1 started activity triggers startLocation; further
                    // activities only raise the count.
                    if (foregroundActivities == 1) {
                        isBackground = false;
                        startLocation(); // App 前台 → 定位
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    foregroundActivities--;
                    // Reaching 0 only sets the flag, and the client keeps running until
                    // stopLocation or release.
                    if (foregroundActivities == 0) {
                        isBackground = true;
                    }
                }

                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityCreated(Activity a, Bundle s) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle s) {}
                @Override public void onActivityDestroyed(Activity a) {}
            };
            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    // ====================== 对外方法 ======================

    /**
     * 开启定位
     */
    public static void  startLocation() {
        // Does nothing before the client exists; a running client is asked for a new fix.
        if (locationClient == null) return;
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Stop is called only on a started client, so calling this twice, or before setup, does
        // nothing.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * 设置定位监听
     */
    public void setLocationUpdateListener(LocationUpdateListener listener) {
        // Only one listener is held, so setting a new one replaces the old.
        this.locationUpdateListener = listener;
    }

    /**
     * 移除定位监听
     */
    public void removeLocationUpdateListener() {
        this.locationUpdateListener = null;
    }

    /**
     * 销毁释放资源
     */
    public void release() {
        if (locationClient != null) {
            // Nulling the client turns startLocation into a no-op until getInstance builds a new
            // manager.
            locationClient.stop();
            locationClient = null;
        }
        lastLocation = null;
        Context context = contextRef.get();
        if (context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Clearing the singleton lets the next getInstance create a fresh client and register new
        // callbacks.
        instance = null;
        locationUpdateListener = null;
    }

    // ====================== 接口 ======================
    public interface LocationUpdateListener {
        void onLocationUpdated(BDLocation location);
    }
}
