package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the platform handler: reads the game's requests and sends the replies back to Lua.
 * A request is {"cmd": number, "args": {...}}; a reply is {"cmd", "ret", "type", "code", "data"}.
 */
public abstract class AsynSdkReq {

    /** The Lua global function that receives every reply. */
    private static final String LUA_CALLBACK = "onSdkRet";

    protected Activity curActivity;
    protected boolean isSdkInit = false;
    protected int mSdkCmd;

    public abstract void init(Activity curActivity);

    public abstract void doSdkReq(JSONObject reqArgs);

    /**
     * Sets mSdkCmd from the request and returns its arguments (empty when it has none), or null
     * when the request has no command number.
     */
    protected JSONObject parseReq(JSONObject req) {
        try {
            mSdkCmd = req.getInt("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        JSONObject args = req.optJSONObject("args");
        return args != null ? args : new JSONObject();
    }

    protected void setRet(int ret, int type, int code, String data, int cmd) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("cmd", cmd);
            reply.put("ret", ret);
            reply.put("type", type);
            reply.put("code", code);
            reply.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_CALLBACK, reply.toString());
    }

    protected void doSdkQuit(JSONObject reqArgs) {
        setRet(1, 2, 0, null, 3);
        curActivity.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
