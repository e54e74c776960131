/*
 * Runs one SMS billing purchase through the Easy2Pay library. The builder collects mcc, mnc, price
 * id, wait time and the full-screen flag. onRequest checks network, the SEND_SMS permission, the
 * operator codes and operator support, then creates an Easy2Pay instance and starts the purchase.
 * Results arrive at mEasy2PayListener, which turns them into success, event, cancel or error
 * updates; these are posted as messages to mUiHandler, which then calls the base-class callbacks.
 * onResume and onPause pass the host's lifecycle on to the Easy2Pay instance once one exists.
 */
package com.jalbenex.seaplus.smsbilling.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.Easy2PayListener;
import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.base.sdk.Sdk;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.app.CheckAppPermission;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;
import com.jalbenex.seaplus.tool.utils.HttpUtils;
import com.jalbenex.seaplus.tool.utils.os.UIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsBillingPurchaseRequest extends BaseSmsBillingRequest {

    /**
     * Bundle keys: DATA carries the success JSON text or the error message, and CODE carries the
     * event or error code.
     */
    private static final String DATA = "DATA";
    private static final String CODE = "CODE";

    /**
     * Message.what values that mUiHandler switches on.
     */
    private static final int UPDATE_SUCCESS = 0;
    private static final int UPDATE_EVENT = 1;
    private static final int UPDATE_ERROR = 2;

    private String mMcc;
    private String mMnc;
    private String mPriceId;
    private int mSmsWaitingTime;
    private boolean mIsFullScreen;
    private Easy2Pay mEasy2Pay;

    public SmsBillingPurchaseRequest(Context context) {
        super(context);
    }

    /**
     * Does nothing until onRequest has created mEasy2Pay.
     */
    public void onResume() {
        if (mEasy2Pay != null) {
            mEasy2Pay.onActivityResume();
        }
    }

    public void onPause() {
        if (mEasy2Pay != null) {
            mEasy2Pay.onActivityPause();
        }
    }

    @Override
    public SmsBillingPurchaseRequest onRequest(Context context) {
        // Each early exit returns this without creating mEasy2Pay, so a later onResume or onPause
        // stays a no-op.
        if (!HttpUtils.isHasNetworkConnection(context)) {
            String msg = Resources.getString(10);
            updateError(16776960, msg);
            return this;
        }

        String[] permissions = new String[] {
                Manifest.permission.SEND_SMS,
        };
        // Without SEND_SMS the purchase does not start on this call. Permission is requested with
        // request code 1, so context must be an Activity for that cast. If
        // hasPermissionsNeverAskAgain then returns false, the user-cancel callback also fires.
        if (!CheckAppPermission.hasPermissions(context, permissions)) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 1);

            if (!CheckAppPermission.hasPermissionsNeverAskAgain(context, permissions)) {
                updateUserCancel();
            }
            return this;
        }

        // Builder values are used only when both mcc and mnc are non-empty. Otherwise both are
        // replaced by the first two entries from Sdk.getSimOperator, and a null result ends with
        // error 303.
        if (TextUtils.isEmpty(mMcc) || TextUtils.isEmpty(mMnc)) {
            String[] tmpMccMnc = Sdk.getSimOperator(context);
            if (tmpMccMnc == null) {
                String error = Resources.getString(58);
                updateError(303, error);
                return this;
            }

            mMcc = tmpMccMnc[0];
            mMnc = tmpMccMnc[1];
        }

        // Both codes must be decimal strings, since Integer.parseInt throws on anything else. An
        // unsupported pair ends with error 306.
        if (!Sdk.isSupportSmsBilling(Integer.parseInt(mMcc), Integer.parseInt(mMnc))) {
            String error = Resources.getString(59);
            updateError(306, error);
            return this;
        }

        Language language = getLanguage();
        if (language == null) {
            language = Language.EN;
        }

        // Language ids 0 to 4 map to Easy2Pay languages, and a null language was already treated
        // as EN. Any other id leaves el null, so id 7, for example, falls back to TH.
        Easy2Pay.Language el = null;
        switch (language.getLanguageId()) {
            case 0:
                el = Easy2Pay.Language.EN;
                break;
            case 1:
                el = Easy2Pay.Language.TH;
                break;
            case 2:
                el = Easy2Pay.Language.MS;
                break;
            case 3:
                el = Easy2Pay.Language.ID;
                break;
            case 4:
                el = Easy2Pay.Language.VI;
                break;
        }
        if (el == null) {
            el = Easy2Pay.Language.TH;
        }

        // The wait time is divided by 1000 with integer division, so the default 180000 passes 180
        // and any value below 1000 passes 0.
        mEasy2Pay = new Easy2Pay(context
                , mPartnerId
                , mSecretKey
                , mSmsWaitingTime / 1000
                , mIsFullScreen
                , mMcc
                , mMnc
                , el);
        mEasy2Pay.setEasy2PayListener(mEasy2PayListener);
        mEasy2Pay.purchase(mPartnerTransactionId, mUserId, mPriceId);

        return this;
    }

    @Override
    protected void updateSuccess(final JSONObject ext) {
        Bundle args = new Bundle();
        args.putString(DATA, ext.toString());

        Message message = Message.obtain(mUiHandler, UPDATE_SUCCESS);
        message.setData(args);
        mUiHandler.sendMessage(message);
    }

    @Override
    protected void updateEvent(final int eventCode) {
        Bundle args = new Bundle();
        args.putInt(CODE, eventCode);

        Message message = Message.obtain(mUiHandler, UPDATE_EVENT);
        message.setData(args);
        mUiHandler.sendMessage(message);
    }

    @Override
    protected void updateError(final int code, final String message) {
        String realMessage = getError(code, message);
        doUpdateError(code, realMessage);
    }

    private void doUpdateError(final int code, final String message) {
        ToolAlertDialog.alert(getContext(), message);
        sendError(code, message);
    }

    private void sendError(final int code, final String message) {
        Bundle args = new Bundle();
        args.putInt(CODE, code);
        args.putString(DATA, message);

        Message msg = Message.obtain(mUiHandler, UPDATE_ERROR);
        msg.setData(args);
        mUiHandler.sendMessage(msg);
    }

    /**
     * Dispatches posted messages by their what value to the base-class callbacks. Bundle.getInt
     * returns 0 and getString returns null for keys a message did not set, so success messages
     * read code 0 and event messages read null data.
     */
    private UIHandler mUiHandler = new UIHandler() {
        @Override
        protected boolean onHandlerMessage(Message message, int id) {
            if (message != null) {
                Bundle msgData = message.getData();

                int code = msgData.getInt(CODE);
                String data = msgData.getString(DATA);

                switch (message.what) {
                    case UPDATE_SUCCESS:
                        try {
                            JSONObject ext = new JSONObject(data);
                            // The explicit super call reaches MolRequest's implementation; calling
                            // updateSuccess here would post the same message again instead.
                            SmsBillingPurchaseRequest.super.updateSuccess(ext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;

                    case UPDATE_EVENT:
                        SmsBillingPurchaseRequest.super.updateEvent(code);
                        return true;

                    case UPDATE_ERROR:
                        SmsBillingPurchaseRequest.super.updateError(code, data);
                        return true;
                }
            }

            return false;
        }
    };
    
    private Easy2PayListener mEasy2PayListener = new Easy2PayListener() {
        @Override
        public void onPurchaseResult(String pTxId, String userId, String priceId
                , String txId, int code, String message) {
            // Only code 200 counts as success, and the four ids are copied into a JSON object for
            // updateSuccess. Any other code goes straight to sendError, so it gets no getError
            // lookup and no dialog.
            if (code == 200) {
                JSONObject ext = new JSONObject();
                try {
                    ext.put("pTxId", pTxId);
                    ext.put("userId", userId);
                    ext.put("priceId", priceId);
                    ext.put("txId", txId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                updateSuccess(ext);
            } else {
                sendError(code, message);
            }
        }

        @Override
        public void onEvent(String pTxId, String userId, String priceId, int eventId, String message) {
            // Event 201 becomes a user cancel, 202 and 203 are forwarded with their id, and any
            // other event id is dropped.
            switch (eventId) {
                case 201:
                    updateUserCancel();
                    break;
                case 202:
                case 203:
                    updateEvent(eventId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(String pTxId, String userId, String priceId, int code, String message) {
            // Library errors, unlike non-200 purchase results, take the full updateError path,
            // including the dialog.
            updateError(code, message);
        }

    };

    public final static class Builder
            extends BaseSmsBillingRequest.Builder<SmsBillingPurchaseRequest, SmsBillingPurchaseRequest.Builder> {

        private String mMcc;
        private String mMnc;
        private String mPriceId;
        /**
         * Defaults: a wait time of 180000, which onRequest divides by 1000, and full screen on.
         */
        private int mSmsWaitingTime = 180000;
        private boolean mIsFullScreen = true;

        public Builder(Context context) {
            super(context);
        }

        public SmsBillingPurchaseRequest.Builder mcc(String val) {
            mMcc = val;
            return this;
        }

        public SmsBillingPurchaseRequest.Builder mnc(String val) {
            mMnc = val;
            return this;
        }

        public SmsBillingPurchaseRequest.Builder priceId(String val) {
            mPriceId = val;
            return this;
        }

        public SmsBillingPurchaseRequest.Builder smsWaitingTime(int val) {
            mSmsWaitingTime = val;
            return this;
        }

        public SmsBillingPurchaseRequest.Builder fullScreen(boolean fullScreen) {
            mIsFullScreen = fullScreen;
            return this;
        }

        @Override
        protected boolean onCheck() {
            if (TextUtils.isEmpty(mPriceId)) {
                throw new IllegalArgumentException(Resources.getString(57));
            }

            return true;
        }

        @Override
        protected SmsBillingPurchaseRequest doBuild(Context context) {
            SmsBillingPurchaseRequest request = new SmsBillingPurchaseRequest(context);
            request.mMcc = mMcc;
            request.mMnc = mMnc;
            request.mPriceId = mPriceId;
            request.mSmsWaitingTime = mSmsWaitingTime;
            request.mIsFullScreen = mIsFullScreen;

            return request;
        }

    }

}
