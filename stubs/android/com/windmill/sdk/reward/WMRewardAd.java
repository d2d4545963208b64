// Stand-in for the WindMill ad SDK's WMRewardAd: loads a blank video, then plays it through, rewards and closes it at once.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private boolean ready;

    /**
     * The activity is not kept; nothing is fetched or played, so loading cannot fail.
     */
    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onVideoAdLoadSuccess(request.placementId);
        });
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) return;
        ready = false;
        final AdInfo info = new AdInfo(request.placementId);
        handler.post(() -> {
            if (listener == null) return;
            listener.onVideoAdPlayStart(info);
            listener.onVideoAdPlayEnd(info);
            listener.onVideoRewarded(info, new WMRewardInfo(true));
            listener.onVideoAdClosed(info);
        });
    }
}
