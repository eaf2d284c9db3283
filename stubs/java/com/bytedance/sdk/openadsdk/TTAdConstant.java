// Stand-in for the ByteDance (Pangle) ad SDK's constants: the scene names an ad is shown in.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    enum RitScenes {
        GAME_GIFT_BONUS
    }
}
