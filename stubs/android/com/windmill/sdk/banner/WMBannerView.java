// Stand-in for the WindMill ad SDK's WMBannerView: a blank banner view that loads and then reports itself shown.
package com.windmill.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.windmill.sdk.models.AdInfo;

public class WMBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMBannerAdListener listener;
    private boolean autoAnimation;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
    }

    /**
     * Always succeeds, then reports shown; the WindMill SDK loads over the network and may call
     * onAdLoadError.
     */
    public void loadAd(final WMBannerAdRequest request) {
        handler.post(() -> {
            if (listener != null) listener.onAdLoadSuccess(request.placementId);
        });
        handler.post(() -> {
            if (listener != null) listener.onAdShown(new AdInfo(request.placementId));
        });
    }
}
