/*
 * Walks the app's screens by hand: each Intent that Robolectric records as started is turned into
 * a freshly built activity of the named class. Between checks the main looper runs in 100 ms
 * steps. Whichever way the walk ends (game screen reached, a dialog showing, the timeout or an
 * exception), the finally block stops the local server.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): starts the game-server stand-in on this machine,
 * launches SplashActivity and follows each activity the app starts, printing each screen and its
 * texts, until the game screen opens or a dialog waits for a person. -Dobb=FILE gives the server
 * an expansion file; storage access counts as granted.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Left unset, obb is null and the server gets a null file in place of an expansion file.
        String obb = System.getProperty("obb");
        GameServer server = new GameServer(0, obb == null ? null : new File(obb), true);
        // Set before the first activity is built, so the URL is already in place for any code that
        // reads this property during the launch.
        System.setProperty("yunmiao.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            // setup() runs create, start, postCreate, resume and makes the window visible, so the
            // splash screen's own scheduling starts here.
            Activity screen = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
            while (!(screen instanceof AppActivity)) {
                Intent next = waitForNextScreenOrDialog(screen);
                // The screen is printed only after the wait, so its texts show its state at the
                // moment the next screen or a dialog came up.
                print("Screen " + screen.getClass().getSimpleName() + ":", screen.getWindow().getDecorView());
                if (next == null) {
                    print("Dialog waiting for a person:", ShadowDialog.getLatestDialog().getWindow().getDecorView());
                    return;
                }
                // This needs an explicit Intent: a null component throws here, and a class that is
                // not an Activity fails in asSubclass. The previous activity is never finished or
                // destroyed.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Screen AppActivity: the game screen");
        } finally {
            server.stop();
        }
    }

    /**
     * This is the same action and category a home-screen launcher sends.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Each round runs up to 100 ms of the looper's clock, then sleeps 100 ms of real time so other
     * threads can make progress. In 120000 ms that allows roughly 600 rounds, or fewer if looper
     * work takes real time. A started activity is checked before a dialog, so when both turn up in
     * one round, null is returned only if no activity was started.
     */
    private static Intent waitForNextScreenOrDialog(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be an older one that was already dismissed, so only a showing
            // dialog counts as waiting.
            if (dialog != null && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no screen or dialog came up in two minutes");
    }

    private static void print(String heading, View root) {
        System.out.println(heading);
        printTexts(root);
    }

    /**
     * This walks the tree depth first and prints only shown, non-empty TextViews, indented by four
     * spaces. Buttons subclass TextView, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
