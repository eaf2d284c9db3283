/*
 * Focusable, wrap-content popup inflated from popup_login whose B0 view forwards clicks to the
 * caller's listener; the host window is dimmed to half alpha as soon as the popup is built.
 */
package ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralerix.facedesign.R;

/**
 * 微信登录弹窗，显示时窗口变暗
 */
public class LoginPopupWindow extends PopupWindow {

    public LoginPopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_login, null),
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // B0 is the only view given the listener; because the popup is outside-touchable, a touch
        // outside it closes the popup instead.
        getContentView().findViewById(R.id.B0).setOnClickListener(listener);
        setOutsideTouchable(true);
        // Nothing in this class restores the alpha, so the caller must set it back to 1 when the
        // popup goes away.
        setBackgroundAlpha(activity, 0.5f);
    }

    public void setBackgroundAlpha(Activity activity, float alpha) {
        ScreenUtils.setBackgroundAlpha(activity, alpha);
    }
}
