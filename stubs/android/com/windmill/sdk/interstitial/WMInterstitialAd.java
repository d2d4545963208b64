// Stand-in for the WindMill ad SDK's WMInterstitialAd: loads a blank ad, then shows and closes it at once.
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity is not kept; nothing is fetched or displayed, so loading cannot fail.
     */
    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onInterstitialAdLoadSuccess(request.placementId);
        });
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) return;
        ready = false;
        final AdInfo info = new AdInfo(request.placementId);
        handler.post(() -> {
            if (listener == null) return;
            listener.onInterstitialAdPlayStart(info);
            listener.onInterstitialAdPlayEnd(info);
            listener.onInterstitialAdClosed(info);
        });
    }
}
