// Stand-in for the ByteDance mediation (GroMore) SDK's reward: a stand-in ad carries no custom
// data from an ad network.
package com.bytedance.msdk.api.reward;

import java.util.Map;

public class RewardItem {

    public Map<String, Object> getCustomData() {
        return null;
    }
}
