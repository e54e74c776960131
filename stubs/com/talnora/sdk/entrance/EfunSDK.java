/*
 * Stand-in for the platform SDK's entrance (sign-in, billing, share, member center), which is not
 * rebuilt here. Sign-in offers a plain choice to log in or to close; billing answers unpaid;
 * share succeeds when there is a picture or a link to share; the member center offers to close it
 * or to log out. Bind, push, tracking, customer service and the platform float do nothing.
 */
package com.talnora.sdk.entrance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jalbenex.seaplus.base.sdk.MD5Factory;
import com.talnora.os.sdk.callback.MemberCenterListener;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.sdk.entrance.entity.EfunBindEntity;
import com.talnora.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.talnora.sdk.entrance.entity.EfunLoginEntity;
import com.talnora.sdk.entrance.entity.EfunLogoutEntity;
import com.talnora.sdk.entrance.entity.EfunMemberCenterEntity;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdk.entrance.entity.EfunPlatformEntity;
import com.talnora.sdk.entrance.entity.EfunPushEntity;
import com.talnora.sdk.entrance.entity.EfunShareEntity;
import com.talnora.sdk.entrance.entity.EfunTrackingEventEntity;

import java.util.Random;

public class EfunSDK {

    private static final EfunSDK instance = new EfunSDK();

    /** No billing service stands behind this: a purchase is never paid unless a test says so. */
    static boolean paid = false;

    private final long userId = 10000000L + new Random().nextInt(90000000);
    private boolean unreadMessages;

    public static EfunSDK getInstance() {
        return instance;
    }

    /** Each session starts with unread messages, read once the member center is opened. */
    public void initial(Activity activity) {
        unreadMessages = true;
    }

    public void efunLogin(Activity activity, final EfunLoginEntity entity) {
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setCancelable(false)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long timestamp = System.currentTimeMillis();
                        String sign = MD5Factory.md5(userId + "" + timestamp);
                        entity.listener.onFinishLoginProcess(new LoginParameters("1000", userId, sign, timestamp));
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entity.listener.onFinishLoginProcess(new LoginParameters("1101", 0, null, 0));
                    }
                })
                .show();
    }

    public void efunLogout(Activity activity, EfunLogoutEntity entity) {
        entity.listener.afterLogout();
    }

    public void efunPay(Activity activity, EfunPayEntity entity) {
        System.out.println("Pay " + entity.productId + " at " + entity.price + (paid ? ": paid" : ": unpaid"));
        if (paid) {
            entity.callback.onPaySuccess(new Bundle());
        } else {
            entity.callback.onPayFailure(new Bundle());
        }
    }

    public void efunShare(Activity activity, EfunShareEntity entity) {
        boolean hasPicture = entity.pictures != null && entity.pictures.length > 0 && entity.pictures[0] != null;
        if (hasPicture || (entity.shareUrl != null && !entity.shareUrl.isEmpty())) {
            entity.callback.onShareSuccess(new Bundle());
        } else {
            entity.callback.onShareFail(new Bundle());
        }
    }

    public void efunMemberCenter(Activity activity, final EfunMemberCenterEntity entity) {
        unreadMessages = false;
        new AlertDialog.Builder(activity)
                .setTitle("Member center")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entity.callback.onProcessFinished(1, null);
                    }
                })
                .setNegativeButton("Log out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entity.callback.onProcessFinished(2, null);
                    }
                })
                .show();
    }

    public void efunMessageReadState(Activity activity, MemberCenterListener listener) {
        if (unreadMessages) {
            listener.unread();
        } else {
            listener.alreadyRead();
        }
    }

    public void efunBind(Activity activity, EfunBindEntity entity) {
    }

    public void efunPushScheduleLocal(Activity activity, EfunPushEntity entity) {
    }

    public void efunTrackEvent(Activity activity, EfunTrackingEventEntity entity) {
    }

    public void efunCustomerService(Activity activity, EfunCustomerServiceEntity entity) {
    }

    public void efunShowPlatform(Activity activity, EfunPlatformEntity entity) {
    }

    public void efunDestoryPlatform(Activity activity) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
