/*
 * Robolectric tests of the account tab and the screens it opens. They cover what the tab shows
 * before and after a login is saved in preferences, and the showUser broadcast. They check that a
 * login prompt guards each row, that feedback and logout work, and the copy, terms and privacy
 * actions. Each test opens the tab by clicking R.id.q and sets state by writing preference files
 * directly through the AppTest helpers.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OpinBackActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.activity.SettingActivity;
import com.bralerix.facedesign.activity.WebViewActivity;
import com.bralerix.facedesign.fragment.AboutFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AboutTabTest extends AppTest {

    /**
     * Reads the text of a TextView found in the main activity by id.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /**
     * True once the avatar shows a drawable not built from the default avatar resource, meaning a
     * downloaded image has replaced the placeholder.
     */
    static boolean downloaded(ImageView avatar) {
        return avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.default_avatar;
    }

    @Test
    public void theAccountPageShowsTheUserAndTheirPlan() throws Exception {
        // The servers start before the activity is set up, so its first requests find them.
        StartApp.startServers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.q);
        AboutFragment about = main.mAboutFragment;
        assertEquals("未登录", text(main, R.id.nickname));
        assertEquals(R.mipmap.default_avatar, shadowOf(about.avatarView.getDrawable()).getCreatedFromResId());
        assertEquals("开通会员", text(main, R.id.vip_status_text));
        assertEquals(View.GONE, about.vipBadge.getVisibility());

        pref("user_data", "nickname", "小明");
        pref("user_data", "headimgurl", "https://api.weixin.qq.com/headimg/o123.jpg");
        // These values put the account into the member state asserted below.
        pref("header_data", "pay_result", true);
        pref("header_data", "save_data", 3);
        // Cycling the lifecycle through restart and resume makes the screen reread the preferences
        // just written.
        controller.pause().stop().restart().start().resume();
        assertEquals("小明", text(main, R.id.nickname));
        assertEquals("我的会员", text(main, R.id.vip_status_text));
        assertEquals("永久会员", text(main, R.id.vip_days_text));
        assertEquals(View.VISIBLE, about.vipBadge.getVisibility());
        // The avatar arrives over the network, so the test polls for it instead of asserting at
        // once.
        await(() -> downloaded(about.avatarView));
    }

    @Test
    public void theShowUserBroadcastRefreshesNameAndAvatar() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.q);
        pref("user_data", "nickname", "小红");
        pref("user_data", "headimgurl", "https://api.weixin.qq.com/headimg/o456.jpg");
        // Sent straight from the test; idle(0) then lets the receiver run on the main looper.
        main.sendBroadcast(new Intent("showUser"));
        idle(0);
        assertEquals("小红", text(main, R.id.nickname));
        await(() -> downloaded(main.mAboutFragment.avatarView));
    }

    @Test
    public void rowsAskForALoginFirstThenOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.q);
        // The first three rows map by index to the screens in the second loop; go_login comes last
        // and opens no screen.
        int[] rows = {R.id.feedback, R.id.setting_layout, R.id.vip_layout, R.id.go_login};
        for (int row : rows) {
            click(main, row);
            assertTrue(main.mAboutFragment.loginPopup.isShowing());
            main.mAboutFragment.loginPopup.dismiss();
        }
        // While logged out, loginType reads 0 after every row has shown the prompt.
        assertEquals(0, pref("user_data", "loginType"));

        // A saved nickname alone is enough for the rows to count the user as logged in.
        pref("user_data", "nickname", "小明");
        Class<?>[] screens = {OpinBackActivity.class, SettingActivity.class, OrderActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(main, rows[i]);
            // nextStarted pops the queued start, so each iteration sees the activity its own click
            // started.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        assertEquals(1, pref("user_data", "loginType"));
        click(main, R.id.go_login);
        // Once logged in, the login row only reports the account in a toast.
        assertEquals("已登录账号：小明", toast());
    }

    @Test
    public void feedbackThanksAndLogoutClearsTheLogin() {
        OpinBackActivity feedback = Robolectric.buildActivity(OpinBackActivity.class).setup().get();
        feedback.findViewById(R.id.a).performClick();
        assertEquals("感谢您的宝贵意见", toast());
        assertTrue(feedback.isFinishing());

        pref("user_data", "nickname", "小明");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        // Logout removes the nickname key entirely, so the raw map lookup returns null.
        assertNull(pref("user_data", "nickname"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void copyTermsAndPrivacy() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.q);
        click(main, R.id.copy_wechat_layout);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support_001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(main, R.id.service_terms);
        // The started intent is replayed into a real WebViewActivity to check the title and the
        // page it loads.
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        assertEquals("服务政策", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/yh.html", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Also checks that the bundled asset itself contains the title, so the label and the page
        // agree.
        assertTrue(new String(terms.getAssets().open("yh.html").readAllBytes(), "UTF-8").contains("服务政策"));

        click(main, R.id.privacy);
        // Privacy opens its page through a url extra rather than a bundled asset.
        assertEquals("https://privacy.example/policy.html", nextStarted().getStringExtra("url"));
    }
}
