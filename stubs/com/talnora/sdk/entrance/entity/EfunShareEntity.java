/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

import android.graphics.Bitmap;

import com.talnora.sdk.callback.EfunShareCallback;

public class EfunShareEntity {

    public final Bitmap[] pictures;
    public final String shareUrl;
    public final EfunShareCallback callback;

    public EfunShareEntity(Bitmap[] pictures, String shareUrl, EfunShareCallback callback) {
        this.pictures = pictures;
        this.shareUrl = shareUrl;
        this.callback = callback;
    }
}
