/*
 * Static helpers for an activity's window: a transparent status bar with content drawn beneath it,
 * the status bar height in pixels, and the window alpha used to dim the screen behind popups.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与窗口工具
 */
public class ScreenUtils {

    /**
     * 状态栏透明，内容延伸到状态栏下面（由布局中的状态栏占位View留出高度）
     */
    public static void applyStatusBar(Activity activity, int ignoreViewId) {
        Window window = activity.getWindow();
        // The translucent flag draws its own tinted scrim, so it is cleared first;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE keeps
        // the insets fixed as the system bars show and hide.
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name; when it is absent, resourceId is 0 and the
        // method returns a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 设置窗口透明度，弹窗显示时变暗
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // alpha runs from 0, fully transparent, to 1, opaque; the popups pass 0.5 to dim the
        // screen.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
