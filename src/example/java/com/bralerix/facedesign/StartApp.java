/*
 * Launches the app inside a Robolectric test. startServers runs the server script under
 * stubs/server in a separate JVM and polls until it accepts connections on local port 443. start
 * then builds SplashActivity, advances the main looper past its delay, and builds MainActivity
 * from the intent the splash screen started. After giving MainActivity about three seconds to
 * settle, print walks its window's view tree depth first and writes one indented line for each
 * shown view that has an id or text. A system property records that the server is up, so later
 * calls in the same JVM start nothing.
 */
package com.bralerix.facedesign;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

/**
 * Starts the app as the launcher does, under Robolectric (the host): the stand-in servers of
 * stubs/ first, then SplashActivity, followed to MainActivity, whose screen is printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts stubs/server/StandInServer.java in a JVM of its own, once, and waits for it. */
    public static synchronized void startServers() throws Exception {
        // The property is set only after the port answers, so it stops a second server from being
        // spawned in this JVM; synchronized keeps two callers from both passing this check.
        if (System.getProperty("standin.started") != null) {
            return;
        }
        // Uses the running JVM's own java binary, so the single-file script runs under the same
        // Java. The keystore path comes from the test.keystore property, and both stdout and
        // stderr go to target/standin.log.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "stubs/server/StandInServer.java", System.getProperty("test.keystore"), "changeit")
            .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        // Destroys the child process when this JVM exits, so the server never outlives the test
        // run.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 200 ms for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            // A successful connect means the server is listening; try-with-resources closes the
            // probe socket at once.
            try (Socket s = new Socket("127.0.0.1", 443)) {
                break;
            } catch (Exception e) {
                // Stops waiting early if the child has died, for example on a script error,
                // instead of spinning for the full minute.
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stand-in servers did not start");
                }
            }
        }
        System.setProperty("standin.started", "true");
    }

    @Test
    public void start() throws Exception {
        startServers();
        // setup() drives create, start and resume, so SplashActivity's initData posts its
        // one-second delayed runnable.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's paused main looper does not run delayed posts by itself; advancing its
        // clock by one second runs the splash runnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started intents instead of launching them, so the intent is read
        // from the shadow and the next activity is built by hand on the next line.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Thirty rounds of 100 ms looper time plus 100 ms of real sleep, about three seconds, give
        // background threads time to post their results back to the main thread before the screen
        // is printed.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        print(main.getWindow().getDecorView(), "");
    }

    /** Prints each shown view that has an id or text: its id, its kind, its text or state. */
    static void print(View view, String indent) {
        // A hidden view prunes its whole subtree, because its children are never visited after
        // this return.
        if (!view.isShown()) {
            return;
        }
        // An id of 0 or View.NO_ID (-1) has no resource name, so only positive ids are looked up.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // Views with neither an id nor text print nothing, but their children are still visited.
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + (id == null ? "" : "#" + id + " ") + view.getClass().getSimpleName()
                + (text == null || text.isEmpty() ? "" : " \"" + text + "\"")
                + (view instanceof Checkable && ((Checkable) view).isChecked() ? " [checked]" : "")
                + (view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " [picture "
                + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
