/*
 * Process-wide singleton holding the splash-skip flag and the full-screen video ad state.
 * loadFullScreenAd clears videoCached and starts an asynchronous ad load, and the caller's
 * listener receives the result. Nothing here assigns fullScreenVideoAd or sets videoCached back to
 * true, so that is left to the listener or to other callers.
 */
package state;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 应用状态：开屏页是否跳过，全屏视频广告
 */
public class AppState {

    private static AppState instance;

    /**
     * 从后台回来时不显示开屏页
     */
    public boolean skipSplash;

    /**
     * 加载好的全屏视频广告
     */
    public TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * 广告视频是否已缓存
     */
    public boolean videoCached;

    private AppState() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * 加载全屏视频广告
     */
    public void loadFullScreenAd(Context context, TTAdNative.FullScreenVideoAdListener listener) {
        // Cleared before the request so that a flag left over from an earlier ad does not count
        // for the new one.
        videoCached = false;
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_FULL_SCREEN_CODE_ID").build();
        TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(adSlot, listener);
    }
}
