/*
 * Base class for the Robolectric tests, with static helpers they share. It starts MainActivity,
 * clicks by id and drains the main looper, and polls a condition while worker threads finish. It
 * also reads toasts and started activities, registers an installed WeChat package, and reads or
 * writes preferences. Network replies come back on real threads, so tests either idle the looper
 * or await a condition.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bralerix.facedesign.activity.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import utils.PrefUtils;

/** Helpers shared by the tests: the app runs under Robolectric, the stand-in servers beside it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Lets answers still on their way land in the test that asked for them. FileProvider keeps
     * the roots it found in a static cache, but each test has other storage folders: forget them.
     */
    @After
    public void settle() throws Exception {
        // Ten rounds of a 50 ms sleep followed by an idle give late replies about half a second to
        // be delivered before the next test begins.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reflection is needed because the cache is a private static field; clearing it makes the
        // next test rebuild the roots for its own storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long millis) {
        // Runs the tasks due within the given time by advancing the paused clock; 0 runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while network threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds; between checks it sleeps 20 ms so worker threads can
        // progress, then idles the looper to deliver their messages.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts MainActivity as the splash does, with the stand-in servers up. */
    public static MainActivity startMain() throws Exception {
        StartApp.startServers();
        // setup drives create, start and resume; idle(0) then runs the work they posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    public static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after the click runs anything the click posted, so callers can assert at once.
        idle(0);
    }

    public static View view(MainActivity main, int id) {
        return main.findViewById(id);
    }

    public static String toast() {
        // Text of the latest toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted() {
        // Removes and returns the oldest queued started intent, or null when none are left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The WeChat client on the device, naming its pay screen as WeChat does. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        // The metadata holds the pay screen class name that the client package declares.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    public static void pref(String file, String key, Object value) {
        // Goes through PrefUtils.put, so the type of the value decides how it is stored.
        PrefUtils.put(app(), file, key, value);
    }

    public static Object pref(String file, String key) {
        // Reads the raw stored value, giving null for a missing key instead of a default.
        return PrefUtils.getAll(app(), file).get(key);
    }
}
