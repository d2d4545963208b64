/*
 * Common base for the app's screens. onCreate makes the status bar translucent with dark icons
 * and, on API 28 and up, lets content extend under a display cutout. It then prepares
 * SharedPreferencesDB and HttpUtil and calls initData, initViews and initActions in that fixed
 * order, so subclasses find views before wiring listeners. Shared helpers cover a base-info
 * request with an overridable result hook, touch-area widening, a phone check and a double-tap
 * guard. Others cover location permission and startup feeding EventBus, and an interstitial ad
 * shown as soon as it loads.
 */
package com.drarilia.shendai.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.event.LocationUpdateEvent;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.request.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends FragmentActivity {
    protected static int REQUEST_IMAGE_CAPTURE = 1;
    protected static int REQUEST_CHOOSE_PICTURE = 2;


    private final static int MIN_DELAY_TIME= 2000;  //2秒
    /**
     * Static, so it is shared by every activity: a tap on one screen counts against the next
     * screen too.
     */
    private static long lastClickTime;
    // 运行时权限请求码
    protected static final int REQUEST_LOCATION_PERMISSION = 100;
    protected SharedPreferencesDB sharedPreferencesDB;

    private WMInterstitialAd windInterstitialAd;
    /**
     * Holds the day initData ran as year-month-day. Nothing here refreshes it later.
     */
    protected String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置成透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check around the
        // helper call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        getWindow().setAttributes(lp);
        // LAYOUT_FULLSCREEN lets layouts draw behind the status bar. LIGHT_STATUS_BAR switches the
        // bar's icons to dark for light backgrounds.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        sharedPreferencesDB = SharedPreferencesDB.getInstance(getApplicationContext());
        // HttpUtil has no Context of its own: it reads base_url and the token through this one.
        HttpUtil.init(getApplicationContext());
        // Subclasses override these three methods and should call super. BaseActivity's initData
        // is what fills currentDate.
        initData();
        initViews();
        initActions();
    }
    protected void initData() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 together with %02d turns month index 2 into
        // "03".
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);

        // 格式化日期
        currentDate = String.format("%d-%02d-%02d", year, month, day);
    }

    protected void initViews() {
    }

    protected void initActions() {
    }


    /**
     * Empty hook for subclasses. getBaseInfo calls it only for a status-1 reply, passing the
     * parsed "result" object.
     */
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {

    }
    protected void getBaseInfo() {

        // Goes through OkHttpClientManager with the base_url string resource, not HttpUtil. A
        // network error or a non-1 status leaves resultBaseInfoModel uncalled.
        OkHttpClientManager.getAsyn(getResources().getString(R.string.base_url)+"api/info/getBaseInfo", new OkHttpClientManager.ResultCallback<String>(){

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String res) {
                if (JSONUtil.parseObj(res).getInt("status") == 1){

                    BaseInfoModel baseInfoModel = new Gson().fromJson(JSONUtil.parseObj(res).getStr("result"),BaseInfoModel.class);
                    resultBaseInfoModel(baseInfoModel);

                }
            }
        });
    }


    protected void expandViewTouchDelegate(final View bigView, final int top, final int bottom, final int left, final int right) {

        ((View) bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bigView.setEnabled(true);
                bigView.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, bigView);

                // A parent holds a single TouchDelegate, so widening a second child of the same
                // parent replaces the first child's delegate.
                if (View.class.isInstance(bigView.getParent())) {
                    ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            // Accepts exactly 11 digits that begin with 1 followed by a digit from 3 to 9.
            // "13812345678" passes; "12812345678" and any 10-digit string fail.
            return mobiles.matches("^1[3-9]\\d{9}$");
        }
    }


    /**
     * Returns true when the previous call, from any screen, was under 2000 ms ago. The timestamp
     * is updated even then, so taps at 0, 1500 and 3000 ms give false, true, true, because each
     * gap is measured from the tap just before.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime < MIN_DELAY_TIME;
        lastClickTime = time;

        return flag;
    }

    // 检查和请求运行时权限
    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        // 检查权限状态
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            // 请求权限
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            // Returns true only when the permission is already granted. Otherwise it requests it
            // and returns false, and the user's answer arrives later in onRequestPermissionsResult
            // with the given requestCode.
            return false;
        } else {
            // 权限已经授予
            return true;
        }
    }

    protected void checkLocationPermission() {
        // Nothing is requested or started while isFirst() returns true.
        if (!sharedPreferencesDB.isFirst()) {
            // Fine and coarse are requested together, as Android 12 and up ignore a request for
            // fine location alone. On API 34 and up only the fine grant is checked first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 请求精确定位
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }else {
                    // The permission is already held, so location starts right away without a
                    // dialog.
                    startLocation();
                }
            } else {
                // 检查精确定位和粗略定位权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 请求定位权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }else {
                    // Below API 34, both fine and coarse must already be granted to start without
                    // asking.
                    startLocation();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Location starts only if every entry in grantResults is a grant. For example, coarse
            // granted with fine refused leaves it off.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                startLocation();
                // 所有权限都已授予，开始定位
            }
        }
    }

    protected void startLocation() {
        // Creates the manager with the application context before the static startLocation call.
        // The listener is then set on the instance that getInstance(this) returns.
        BaiduLocationManager.getInstance(getApplicationContext());
        // 在这里调用定位方法
        BaiduLocationManager.startLocation();

        BaiduLocationManager.getInstance(BaseActivity.this).setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                // Each fix is posted as a LocationUpdateEvent carrying true and the BDLocation.
                // Any registered EventBus subscriber receives it, not only this activity.
                EventBus.getDefault().post(new LocationUpdateEvent(true,location));

            }
        });
    }

    protected double getLatitude(){
        return BaiduLocationManager.getLatitude();
    }

    protected double getLongitude(){

        return BaiduLocationManager.getLongitude();
    }
    protected String getLocationAddress(){

        return BaiduLocationManager.getLocationAddress();
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    protected void loadInterstitialAd() {
        Map<String, Object> requestOptions = new HashMap<>();
        // The user id appears twice: as a string in the options map and as the request's user id
        // argument. The first argument comes from getCPCode().
        requestOptions.put("user_id", String.valueOf(sharedPreferencesDB.getUserId()));
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(sharedPreferencesDB.getCPCode(), sharedPreferencesDB.getUserId(), requestOptions);
        // Kept in a field so the load callback can reach the same instance to check isReady and
        // show it.
        windInterstitialAd = new WMInterstitialAd(this,request);
        windInterstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String s) {
                LogUtils.e("onInterstitialAdLoadSuccess");
                //需要先加载广告，再在onInterstitialAdLoadSuccess中进行调用
                if (windInterstitialAd != null && windInterstitialAd.isReady()) {
                    windInterstitialAd.show(BaseActivity.this, null);
                } else {
                    Log.d("ad_tag", "------Ad is not Ready------");
                }
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                // Toasts the eCPM string divided by 100000, so "250000" displays 2.5. A
                // non-numeric string makes parseDouble throw NumberFormatException.
                Toast.makeText(getApplicationContext(),Double.parseDouble(adInfo.geteCPM())/(100*1000)+"", Toast.LENGTH_SHORT).show();

                LogUtils.e("onInterstitialAdPlayStart");
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdPlayEnd");
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdLoadError");
                // Messages longer than 30 characters are cut to their first 29; a message of
                // exactly 30 is shown whole.
                Toast.makeText(getApplicationContext(), windMillError.getMessage().length() > 30?windMillError.getMessage().substring(0,29):windMillError.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdPlayError");

            }
        });
        // Starts the load; nothing appears until onInterstitialAdLoadSuccess fires.
        windInterstitialAd.loadAd();
    }
}
