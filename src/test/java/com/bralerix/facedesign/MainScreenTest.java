/*
 * Covers MainActivity as the app's hub: launch through SplashActivity, switching between four tab
 * fragments, broadcast receivers, return from the background, the timed VIP prompt, the
 * full-screen ad and its retries, base-activity helpers and charset detection. AppState is one
 * shared instance, so resetAd clears its ad fields before every test. Tests step time forward with
 * idle, which lets delayed work such as the five-second prompt be checked at exact offsets.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RadioButton;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OpinBackActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import event.EventMessage;
import state.AppState;
import ui.LoginDialog;
import ui.ScreenUtils;

public class MainScreenTest extends AppTest {

    @Before
    public void resetAd() {
        // Without this reset, an ad cached by one test would carry over into the next one, because
        // AppState outlives each test's activity.
        AppState.getInstance().videoCached = false;
        AppState.getInstance().fullScreenVideoAd = null;
    }

    @Test
    public void launcherOpensMainWithFourTabsAndTheHeaderPage() throws Exception {
        StartApp.startServers();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After one second the splash has finished and started MainActivity, and that started
        // intent is used to build the main screen.
        idle(1000);
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle(0);
        for (int id : new int[]{R.id.s, R.id.r, R.id.t, R.id.q}) {
            assertTrue(view(main, id).isShown());
        }
        assertTrue(((RadioButton) view(main, R.id.s)).isChecked());
        assertTrue(main.mHeaderFragment.isVisible());
    }

    @Test
    public void eachTabShowsItsPageAndUnchecksTheOthers() throws Exception {
        MainActivity main = startMain();
        // tabs[i] must show fragment pages[i], so the order r, t, q, s maps to fragments 1, 2, 3,
        // 0, and each click must leave only its own button checked.
        int[] tabs = {R.id.r, R.id.t, R.id.q, R.id.s};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (int j = 0; j < 4; j++) {
                assertEquals(j == pages[i], main.mFragments.get(j).isVisible());
                assertEquals(j == i, ((RadioButton) view(main, tabs[j])).isChecked());
            }
        }
        // A screen built with id extra 1 must still show the classes fragment when the r tab is
        // pressed.
        MainActivity noPage = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", 1)).setup().get();
        click(noPage, R.id.r);
        assertTrue(noPage.mClassesFragment.isVisible());
    }

    @Test
    public void receiversTakeOnlyTheAppsBroadcastsAndEndWithTheirScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.q);
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
            .anyMatch(r -> r.intentFilter.hasAction("getAccessToken") && r.flags == Context.RECEIVER_NOT_EXPORTED));
        controller.pause().stop().destroy();
        // After destroy no receiver answers either action, so the screen unregisters both on its
        // way out.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("getAccessToken")));
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("showUser")));
    }

    @Test
    public void backFromTheBackgroundShowsTheSplashUnlessSkipped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        // Setting foreground to false marks the screen as having been in the background, which the
        // restart checks.
        controller.get().foreground = false;
        // The first restart starts nothing. The second starts the splash even though the flag is
        // never cleared here, so the restart itself consumes skipSplash.
        AppState.getInstance().skipSplash = true;
        controller.restart();
        assertNull(nextStarted());

        controller.stop();
        controller.get().foreground = false;
        controller.restart();
        Intent splashIntent = nextStarted();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, splashIntent);
        SplashActivity splash = splashController.get();
        // A splash that is not the task root only finishes and starts no new MainActivity.
        shadowOf(splash).setIsTaskRoot(false);
        splashController.setup();
        idle(1000);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void unpaidUsersGetTheVipPromptAfterFiveSeconds() throws Exception {
        MainActivity main = startMain();
        // The prompt is due at five seconds: nothing at 4900 ms, then the LoginDialog after
        // another 100 ms.
        idle(4900);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        idle(100);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_pay).performClick();
        assertEquals(1, pref("user_data", "loginType"));
        assertTrue(main.popup.isShowing());

        pref("user_data", "nickname", "小明");
        main.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void paidUsersGetNeitherThePromptNorTheAd() throws Exception {
        pref("header_data", "pay_result", true);
        startMain();
        // Six seconds covers the prompt's delay, yet a paid user gets no dialog, and no ad is
        // cached.
        idle(6000);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppState.getInstance().videoCached);
    }

    @Test
    public void theFullScreenAdLoadsIsShownAndIsClearedOnClose() throws Exception {
        MainActivity main = startMain();
        idle(0);
        // videoCached true with fullScreenVideoAd null shows the ad was loaded and then cleared
        // after it closed.
        assertTrue(main.adManager.videoCached);
        assertNull(main.adManager.fullScreenVideoAd);
        assertNotEquals("请先加载广告", toast());
    }

    @Test
    public void adLoadErrorsAreRetriedFiveTimesAtMost() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network every ad load fails, and the retries stop with retryCount at 5.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        idle(100);
        assertEquals(5, main.retryCount);
        assertFalse(main.adManager.videoCached);
    }

    @Test
    public void baseActivityEventsTrackerAndStatusBar() throws Exception {
        OpinBackActivity screen = Robolectric.buildActivity(OpinBackActivity.class).setup().get();
        assertTrue(ScreenUtils.getStatusBarHeight(screen) > 0);
        // The view p0 is sized to the status bar height.
        assertEquals(ScreenUtils.getStatusBarHeight(screen), screen.findViewById(R.id.p0).getLayoutParams().height);
        assertTrue(screen.isAppForeground());

        List<Object> received = new ArrayList<>();
        screen.eventDispatcher.addListener(message -> received.add(message.obj));
        screen.dispatchEvent(new EventMessage(1, "hello"));
        assertEquals(List.of("hello"), received);

        MainActivity main = startMain();
        // releaseTracker finishes every tracked activity, including the OpinBackActivity built
        // earlier in this test.
        main.releaseTracker();
        assertTrue(screen.isFinishing() && main.isFinishing());
    }

    @Test
    public void detectCharsetGivesTheFirstCharsetThatKeepsTheText() {
        // detectCharset must return the first charset that keeps the text unchanged. Chinese gives
        // GB2312, a German sharp s gives ISO-8859-1, and Korean, which neither keeps, gives UTF-8.
        assertEquals("GB2312", MainActivity.detectCharset("头像abc"));
        assertEquals("ISO-8859-1", MainActivity.detectCharset("straße"));
        assertEquals("UTF-8", MainActivity.detectCharset("한글"));
    }
}
