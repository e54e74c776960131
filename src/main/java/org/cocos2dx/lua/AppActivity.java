package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game screen. The engine runs the game; this activity hands the game's platform requests to
 * PfHandlerImp and forwards its lifecycle to it.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity instance;
    private PfHandlerImp pfHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        pfHandler = new PfHandlerImp();
        pfHandler.init(this);
        pfHandler.onCreate(savedInstanceState);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Called from Lua through the engine's bridge with a request's JSON text; the request is
     * handled on the UI thread. Text that is no JSON object gets no reply.
     */
    public static void doSdkReq(final String reqJson) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    instance.pfHandler.doSdkReq(new JSONObject(reqJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        pfHandler.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pfHandler.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pfHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pfHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pfHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        pfHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pfHandler.onActivityResult(requestCode, resultCode, data);
    }
}
