/*
 * Base for the app's fragments. onCreateView inflates the subclass layout, opens the
 * SharedPreferencesDB singleton, then calls initData before initView. Subclasses call the other
 * helpers themselves. These are a location flow, a banner ad loader, a base-info request,
 * touch-area expansion, a login prompt and two click-listener bases. The location flow asks
 * through a HintDialog and requests permissions with code 100. On a grant it registers a listener
 * whose fixes arrive in resultLocation, and onPause removes that listener. Base info arrives in
 * resultBaseInfoModel.
 */
package com.drarilia.shendai.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.request.OkHttpClientManager;
import com.drarilia.shendai.ui.LoginActivity;
import com.squareup.okhttp.Request;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set in onAttach, so it is null before attachment. onCreateView passes it to initData, and
     * subclasses use it in initView.
     */
    public Context context;
    protected SharedPreferencesDB sharedPreferencesDB;
    /**
     * Assigned only when getLocationInfo runs, so onPause skips removal if location was never
     * started.
     */
    private BaiduLocationManager locationManager;
    /**
     * Kept as a field so the ad callbacks can add this same view to the container once it loads.
     */
    private WMBannerView mBannerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        View view = inflater.inflate(initLayout(), container, false);
        // The preferences store is opened first so subclasses can read it in initData. initData
        // then runs before initView, so adapters and lists built there exist when views are bound.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(getContext());
        initData(context);
        initView(view);
        return view;
    }

    /**
     * Subclasses return the layout resource id that onCreateView inflates.
     */
    protected abstract int initLayout();

    protected abstract void initView(View view);

    protected abstract void initData(Context context);

    /**
     * On API 34 and above only fine location counts. Below that, either fine or coarse is enough.
     * Both paths request fine and coarse together (Android 12 and up ignore fine alone) with code
     * 100, and onRequestPermissionsResult starts location only for that code.
     */
    private void checkLocationPermission() {
        // Returns early when detached, because the permission checks, the dialog and the request
        // all need the Activity.
        if (getActivity() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                HintDialog hintDialog = new HintDialog(getActivity(), R.style.dialog,
                        "定位权限", "查看附近活动及用户需要获取您的地理位置信息？");
                hintDialog.setTitle("");
                hintDialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        // The request is sent only from the dialog's positive button. The negative
                        // callback is empty, so declining leaves location unstarted.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                    }

                    @Override
                    public void negative() {

                    }
                });
                hintDialog.show();

            } else {
                // 已有权限，直接获取位置
                getLocationInfo();
            }


        } else {
            // Enters only when both permissions are missing. Holding either one skips the dialog
            // and starts location at once.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                HintDialog hintDialog = new HintDialog(getActivity(), R.style.dialog,
                        "定位权限", "查看附近活动及用户需要获取您的地理位置信息？");
                hintDialog.setTitle("");
                hintDialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 100);
                    }

                    @Override
                    public void negative() {

                    }
                });
                hintDialog.show();

            } else {
                // 已有权限，直接获取位置
                getLocationInfo();
            }
        }
    }

    /**
     * Fetches the manager singleton for the Activity and registers a listener that forwards each
     * BDLocation to resultLocation. Reached on an existing grant and after a successful code 100
     * result.
     */
    private void getLocationInfo() {
        // 获取Baidu位置管理器实例
        locationManager = BaiduLocationManager.getInstance(getActivity());
        // 设置位置监听器
        locationManager.setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                resultLocation(location);
            }
        });
    }

    /**
     * Empty hook; subclasses override it to receive fixes while the listener stays registered.
     */
    protected void resultLocation(BDLocation location) {
    }

    protected void loadBannerAd(final FrameLayout mBannerContainer) {
        // The user id goes both into these options and into the request's own user id argument.
        Map<String, Object> options = new HashMap<>();
        options.put("user_id", sharedPreferencesDB.getUserId());
        // Each call builds a new banner view and overwrites the field, so only the latest view is
        // placed when a load succeeds.
        mBannerView = new WMBannerView(getActivity());
        mBannerView.setAdListener(new WMBannerAdListener() {
            @Override
            public void onAdLoadSuccess(String placementId) {
                //广告加载成功
                Log.d("lance", "------onAdLoadSuccess------" + placementId);
                // The container is made visible only on success; a load error leaves its
                // visibility unchanged.
                mBannerContainer.setVisibility(View.VISIBLE);
                if (mBannerView != null && mBannerContainer != null) {
                    // Clearing first leaves the container holding a single banner if loads succeed
                    // more than once.
                    mBannerContainer.removeAllViews();
                    mBannerContainer.addView(mBannerView);
                }

            }

            @Override
            public void onAdLoadError(WindMillError error, String placementId) {
                //广告加载失败
                Log.d("lance", "------onAdLoadError------" + error.toString() + ":" + placementId);
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                Log.d("lance", "------onAdShown------" + adInfo.getPlacementId());
                //获取竞胜价格
                LogUtils.e(adInfo.geteCPM());

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.d("lance", "------onAdClicked------" + adInfo.getPlacementId());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d("lance", "------onAdClosed------" + adInfo.getPlacementId());
                // 移除广告视图
                if (mBannerContainer != null) {
                    // Empties the container on close but does not hide it.
                    mBannerContainer.removeAllViews();
                }

            }

            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {
                Log.d("lance", "------onAdAutoRefreshed------" + adInfo.getPlacementId());
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                Log.d("lance", "------onAdAutoRefreshFail------" + error.toString() + ":" + placementId);
            }
        });
        mBannerView.setAutoAnimation(true);
        // The placement comes from the banner code stored in preferences. Results arrive through
        // the listener set above.
        WMBannerAdRequest adRequest = new WMBannerAdRequest(sharedPreferencesDB.getBannerCode(), sharedPreferencesDB.getUserId(), options);
        mBannerView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在这里取消注册位置监听器
        if (locationManager != null) {
            // Stops resultLocation callbacks once paused. Nothing here registers again on resume,
            // so fixes resume only after another getLocationInfo call.
            locationManager.removeLocationUpdateListener();
        }
    }


    /**
     * Passes every click straight to onMultiClick with no time filter.
     */
    public abstract class OnMultiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onMultiClick(v);
        }

        public abstract void onMultiClick(View v);
    }

    /**
     * Inner non-static class, so it is created from within a fragment instance. It drops clicks
     * arriving less than one second after the last accepted click.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        /**
         * Starts at zero, so the first click always passes; each listener instance keeps its own
         * time.
         */
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Example: clicks at 5000 ms and 5600 ms differ by 600, so the second is dropped. A
            // click at 6000 ms is 1000 after the last accepted one and passes. Dropped clicks do
            // not move lastClickTime.
            if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
        }

        public abstract void onSingleClick(View v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the permission is granted
        if (requestCode == 1001) {
            // For code 1001 a full grant only obtains the manager singleton. No listener is
            // registered on this path, so it does not call resultLocation.
            boolean allPermissionsGranted = true;
            // 遍历所有权限结果
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // 有权限被拒绝
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                BaiduLocationManager.getInstance(getActivity());
            }
        } else if (requestCode == 100) {

            // An empty grantResults never enters the loop, so this stays true and location starts.
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                // Every requested permission must be granted. For example, coarse granted with
                // fine denied sets this false and no location is fetched.
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // 有权限被允许，不需要处理
                } else {
                    // 有权限被拒绝
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (!allPermissionsGranted) {
                // Only the toast wording changes with API level. No new request is made, so the
                // flow must be started again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(getActivity(), "请授予精确位置权限以获取位置信息", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "请授予位置权限以获取位置信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                getLocationInfo();
            }

        }
    }

    protected void getBaseInfo() {
        // The URL is the base_url string resource plus a fixed path. onError is empty, so on
        // failure resultBaseInfoModel is never called.
        OkHttpClientManager.getAsyn(getResources().getString(R.string.base_url) + "api/info/getBaseInfo", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                // Only status 1 counts as success. The result field is then read as a string and
                // mapped to BaseInfoModel with Gson.
                if (JSONUtil.parseObj(response).getInt("status") == 1) {
                    BaseInfoModel baseInfoModel = new Gson().fromJson(JSONUtil.parseObj(response).getStr("result"), BaseInfoModel.class);
                    resultBaseInfoModel(baseInfoModel);
                }
            }
        });
    }

    /**
     * Empty hook that receives the parsed model after a successful response.
     */
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
    }

    /**
     * 用于增加view响应范围
     * @param view 要增加响应范围的view
     * @param top 需要扩大top的像素值
     * @param bottom 需要扩大bottom的像素值
     * @param left 需要扩大left的像素值
     * @param right 需要扩大right的像素值
     */
    protected void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Runs as a posted task on the parent, which defers reading the hit rectangle,
                // given in the parent's coordinates, until a later UI pass.
                Rect bounds = new Rect();
                // Enables the view as a side effect before its area is measured.
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Each side moves outward by its own amount. Example: left 100, top 200, right
                // 150, bottom 250 with 10 on every side gives 90, 190, 160, 260.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // A parent holds one TouchDelegate, so expanding a second child of the same parent
                // replaces the first child's area.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * The positive button opens LoginActivity; the negative callback is empty.
     */
    protected void showLoginTipDialog() {
        HintDialog hintDialog = new HintDialog(getActivity(), R.style.dialog, "未检测到账号登录，部分功能不可用，请点击前往登录！");
        hintDialog.setSureText("前往");
        hintDialog.setCancleText("取消");
        hintDialog.setTitle("登录提醒");
        hintDialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

            @Override
            public void negative() {

            }
        });
        hintDialog.show();
    }

}
