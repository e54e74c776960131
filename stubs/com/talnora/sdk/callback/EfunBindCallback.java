/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.callback;

public interface EfunBindCallback {
    void onBindResult(int status, String msg);
}
