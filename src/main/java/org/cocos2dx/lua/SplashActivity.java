/*
 * Shows a full-screen splash layout for three seconds, then opens the next screen and finishes
 * itself. The next screen depends on the app's assets: a top-level "pubsrc" entry leads to
 * AppActivity, otherwise InitActivity. A relaunch from the launcher while the app's task already
 * exists closes the new splash at once. The delayed hop is posted on a Handler that onDestroy
 * clears.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mover.twyw.R;

import java.io.IOException;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout or the delayed hop are set up, so a duplicate splash only
        // calls finish.
        if (isCloseActivityByTaskRoot())
            return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags with the same value as its mask turns each flag on: the screen stays awake and
        // the status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Reapplies the same immersive flags whenever system UI visibility changes, keeping
            // the splash full screen after the bars reappear.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
        setContentView(R.layout.activity_splash);
        // Runs on the main thread's looper, where the activity is created.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AssetManager assets = getAssets();
                String[] names = null;
                try {
                    // Lists only the top level of the assets folder; an IOException falls through
                    // to InitActivity.
                    names = assets.list("");
                    for (int i = 0; i < names.length; i++) {
                        if ("pubsrc".equals(names[i])) {
                            openActivity(AppActivity.class);
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                openActivity(InitActivity.class);
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the screen it was about to open.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openActivity(Class<?> activity) {
        Intent i = new Intent(SplashActivity.this, activity);
        startActivity(i);
        // finish removes the splash, so Back from the next screen does not return to it.
        finish();
    }


    private boolean isCloseActivityByTaskRoot() {
        // A launcher MAIN intent reaching an activity that is not its task's root means the task
        // is already running; finishing keeps its existing screens instead of starting a second
        // splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                String action = intent.getAction();
                if (Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }
}
