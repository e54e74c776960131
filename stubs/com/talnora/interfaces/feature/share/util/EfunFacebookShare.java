/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.interfaces.feature.share.util;

import android.graphics.Bitmap;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

public class EfunFacebookShare {

    public static EfunShareEntity getFBLocalPicShareEntity(Bitmap[] pictures, EfunShareCallback callback) {
        return new EfunShareEntity(pictures, null, callback);
    }

    public static EfunShareEntity getFBOnlineShareEntity(String shareUrl, String picUrl, String caption,
                                                         String description, EfunShareCallback callback) {
        return new EfunShareEntity(null, shareUrl, callback);
    }
}
