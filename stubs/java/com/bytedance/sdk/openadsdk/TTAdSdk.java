// Stand-in for the ByteDance (Pangle) ad SDK, which no registry serves: only the members the app
// calls. It loads ads without any network and shows none; see TTAdNative and TTFullScreenVideoAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public static class AdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }
}
