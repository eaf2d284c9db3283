/*
 * Keeps one shared loader for a rewarded video ad. Each load replaces the previous ad object and
 * clears loadSuccess, which the cache callback sets to true once the video is ready.
 */
package com.bralerix.facedesign.ad;

import android.util.Log;

import com.bytedance.msdk.api.reward.TTRewardAd;

/**
 * 激励视频广告管理
 */
public class ADManager {

    private static ADManager instance;

    /**
     * 广告是否加载成功
     */
    public boolean loadSuccess;

    public TTRewardAd mttRewardAd;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * 加载穿山甲激励视频广告
     */
    public void loadCSJVideoAd(String codeId) {
        // Reset first, so a caller never sees a true value left over from an earlier ad.
        loadSuccess = false;
        mttRewardAd = new TTRewardAd(codeId);
        mttRewardAd.loadRewardAd(new TTRewardAd.TTRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoCached() {
                Log.e("ADManager", "onRewardVideoCached");
                loadSuccess = true;
            }
        });
    }
}
