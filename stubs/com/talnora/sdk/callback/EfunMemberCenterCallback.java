/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.callback;

public interface EfunMemberCenterCallback {
    /** type 1: the member center was closed; type 2: the user logged out there. */
    void onProcessFinished(int type, Object obj);
}
