// Stand-in for the ByteDance mediation (GroMore) SDK's rewarded video ad, which no registry
// serves. Loading fetches nothing and caches the ad at once; showing plays nothing and reports,
// on the main thread, the ad shown, the video complete, the reward, then the ad closed. A shown
// ad is used up, as in the SDK: load a new one.
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardAd {

    public interface TTRewardedAdLoadCallback {
        void onRewardVideoCached();
    }

    private final String adUnitId;
    private boolean ready;

    public TTRewardAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Never fails: nothing is fetched and the ad is ready on the next main-loop turn, where the
     * SDK can fail with no fill.
     */
    public void loadRewardAd(final TTRewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(new RewardItem());
                listener.onRewardedAdClosed();
            }
        });
    }

    public int getAdNetworkPlatformId() {
        return 0;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }
}
