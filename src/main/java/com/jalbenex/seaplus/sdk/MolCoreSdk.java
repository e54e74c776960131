/*
 * Creates payment request builders, one factory family per channel, and connects each builder to
 * an adapter. The adapter turns the raw JSONObject the request reports into a typed response
 * object before passing it to the caller's listener. Every adapter except the validate-API one
 * extends OnRequestWrapper, so events, cancels and errors pass through unchanged and only success
 * goes through onWrapResult. The shared wrapResult helper does the JSON-to-object step by nesting
 * the result under the holder's tag and reading it with JSONDataReader. Factories without a
 * listener argument pass null, and the adapter then drops every callback.
 */
package com.jalbenex.seaplus.sdk;

import android.content.Context;

import com.jalbenex.seaplus.base.sdk.Sdk;
import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.dcb.sdk.DCBRequest;
import com.jalbenex.seaplus.linepay.sdk.LINEPayRequest;
import com.jalbenex.seaplus.mpay.sdk.MPayRequest;
import com.jalbenex.seaplus.prepaidcard.sdk.PrepaidCard;
import com.jalbenex.seaplus.prepaidcard.sdk.PrepaidCardValidateApiRequest;
import com.jalbenex.seaplus.prepaidcard.sdk.PrepaidCardVerifyRequest;
import com.jalbenex.seaplus.prepaidcard.sdk2.PrepaidCardRequest;
import com.jalbenex.seaplus.sdk.dcb.DCBResponse;
import com.jalbenex.seaplus.sdk.dcb.OnDCBRequestListener;
import com.jalbenex.seaplus.sdk.linepay.LINEPayResponse;
import com.jalbenex.seaplus.sdk.linepay.OnLINEPayRequestListener;
import com.jalbenex.seaplus.sdk.mpay.MPayResponse;
import com.jalbenex.seaplus.sdk.mpay.OnMPayRequestListener;
import com.jalbenex.seaplus.sdk.prepaidcard.OnPrepaidCardRequestListener;
import com.jalbenex.seaplus.sdk.prepaidcard.OnPrepaidCardValidateListener;
import com.jalbenex.seaplus.sdk.prepaidcard.OnPrepaidCardVerifyListener;
import com.jalbenex.seaplus.sdk.prepaidcard.PrepaidCardApiResponse;
import com.jalbenex.seaplus.sdk.prepaidcard.PrepaidCardResponse;
import com.jalbenex.seaplus.sdk.smsbilling.OnSmsBillingPurchaseRequestListener;
import com.jalbenex.seaplus.sdk.smsbilling.SmsBillingApiResponse;
import com.jalbenex.seaplus.sdk.truewallet.OnTrueWalletRequestListener;
import com.jalbenex.seaplus.sdk.truewallet.TrueWalletResponse;
import com.jalbenex.seaplus.sdk.upoint.OnUPointRequestListener;
import com.jalbenex.seaplus.sdk.upoint.UPointResponse;
import com.jalbenex.seaplus.sdk.webapisms.OnWebAPISMSRequestListener;
import com.jalbenex.seaplus.sdk.webapisms.WebAPISMSResponse;
import com.jalbenex.seaplus.smsbilling.sdk.SmsBillingPurchaseRequest;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataHolder;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.JSONDataReader;
import com.jalbenex.seaplus.truewallet.sdk.TrueWalletRequest;
import com.jalbenex.seaplus.upoint.sdk.UPointRequest;
import com.jalbenex.seaplus.webapisms.sdk.WebAPISMSRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers use the static factories; the package-private constructor means instances can only be
 * made from within this package.
 */
final class MolCoreSdk extends Sdk{
	MolCoreSdk() {

   }

    /**
     * Adapter for DCB requests. It keeps the one DCBResponse created when its builder was made, so
     * every success reported through this wrapper hands that same instance to wrapResult as the
     * holder.
     */
    private static final class DCBRequestCallbackWrapper extends OnRequestWrapper<OnDCBRequestListener> {
        private DCBResponse mDcbResponse;
        public DCBRequestCallbackWrapper(DCBResponse dcbResponse, OnDCBRequestListener callback) {
            super(callback);
            this.mDcbResponse = dcbResponse;
        }

        @Override
        protected void onWrapResult(OnDCBRequestListener callback, JSONObject result) {
            // Reached only when a listener was supplied, because OnRequestWrapper skips
            // onWrapResult when its listener is null.
            callback.onDCBRequestSuccess(wrapResult(result, mDcbResponse));
        }
    }

    /**
     * Form with no listener: results, errors and events from the request are then discarded by the
     * wrapper.
     */
    public static final DCBRequest.Builder buildDCBRequest(Context context) {
        return buildDCBRequest(context, null);
    }

    public static final DCBRequest.Builder buildDCBRequest(Context context, OnDCBRequestListener callback) {
        // A fresh DCBResponse and wrapper are made on each call, so two builders never share a
        // response holder.
        return new DCBRequest.Builder(context).setOnRequestListener(new DCBRequestCallbackWrapper(new DCBResponse(), callback));
    }

    /**
     * Same pattern as the DCB adapter: the single WebAPISMSResponse given at construction is
     * reused as the holder for each success.
     */
    private static final class WebAPISMSRequestCallbackWrapper extends OnRequestWrapper<OnWebAPISMSRequestListener> {
        private WebAPISMSResponse mwsmsResponse;
        public WebAPISMSRequestCallbackWrapper(WebAPISMSResponse webAPISMSResponse, OnWebAPISMSRequestListener callback) {
            super(callback);
            this.mwsmsResponse = webAPISMSResponse;
        }

        @Override
        protected void onWrapResult(OnWebAPISMSRequestListener callback, JSONObject result) {
            callback.onWebAPISMSRequestSuccess(wrapResult(result, mwsmsResponse));
        }
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final WebAPISMSRequest.Builder buildWebAPISMSRequest(Context context) {
        return buildWebAPISMSRequest(context, null);
    }

    public static final WebAPISMSRequest.Builder buildWebAPISMSRequest(Context context, OnWebAPISMSRequestListener callback) {
        // Each call creates its own WebAPISMSResponse, so separate builders keep separate holders.
        return new WebAPISMSRequest.Builder(context).setOnRequestListener(new WebAPISMSRequestCallbackWrapper(new WebAPISMSResponse(), callback));
    }

    /**
     * Same pattern as the DCB adapter, reusing its one MPayResponse for every success it converts.
     */
    private static final class MPayRequestCallbackWrapper extends OnRequestWrapper<OnMPayRequestListener> {
        private MPayResponse mmpayResponse;
        public MPayRequestCallbackWrapper(MPayResponse mpayResponse, OnMPayRequestListener callback) {
            super(callback);
            this.mmpayResponse = mpayResponse;
        }

        @Override
        protected void onWrapResult(OnMPayRequestListener callback, JSONObject result) {
            callback.onMPayRequestSuccess(wrapResult(result, mmpayResponse));
        }
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final MPayRequest.Builder buildMPayRequest(Context context) {
        return buildMPayRequest(context, null);
    }

    public static final MPayRequest.Builder buildMPayRequest(Context context, OnMPayRequestListener callback) {
        return new MPayRequest.Builder(context).setOnRequestListener(new MPayRequestCallbackWrapper(new MPayResponse(), callback));
    }

    /**
     * Same pattern as the DCB adapter, reusing its one LINEPayResponse for every success it
     * converts.
     */
    private static final class LINEPayRequestCallbackWrapper extends OnRequestWrapper<OnLINEPayRequestListener> {
        private LINEPayResponse mlinepayResponse;
        public LINEPayRequestCallbackWrapper(LINEPayResponse linepayResponse, OnLINEPayRequestListener callback) {
            super(callback);
            this.mlinepayResponse = linepayResponse;
        }

        @Override
        protected void onWrapResult(OnLINEPayRequestListener callback, JSONObject result) {
            callback.onLINEPayRequestSuccess(wrapResult(result, mlinepayResponse));
        }
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final LINEPayRequest.Builder buildLINEPayRequest(Context context) {
        return buildLINEPayRequest(context, null);
    }

    public static final LINEPayRequest.Builder buildLINEPayRequest(Context context, OnLINEPayRequestListener callback) {
        return new LINEPayRequest.Builder(context).setOnRequestListener(new LINEPayRequestCallbackWrapper(new LINEPayResponse(), callback));
    }

    /**
     * Same pattern as the DCB adapter, reusing its one TrueWalletResponse for every success it
     * converts.
     */
    private static final class TrueWalletRequestCallbackWrapper extends OnRequestWrapper<OnTrueWalletRequestListener> {
        private TrueWalletResponse mtruewalletResponse;
        public TrueWalletRequestCallbackWrapper(TrueWalletResponse truewalletResponse, OnTrueWalletRequestListener callback) {
            super(callback);
            this.mtruewalletResponse = truewalletResponse;
        }

        @Override
        protected void onWrapResult(OnTrueWalletRequestListener callback, JSONObject result) {
            callback.onTrueWalletRequestSuccess(wrapResult(result, mtruewalletResponse));
        }
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final TrueWalletRequest.Builder buildTrueWalletRequest(Context context) {
        return buildTrueWalletRequest(context, null);
    }

    public static final TrueWalletRequest.Builder buildTrueWalletRequest(Context context, OnTrueWalletRequestListener callback) {
        return new TrueWalletRequest.Builder(context).setOnRequestListener(new TrueWalletRequestCallbackWrapper(new TrueWalletResponse(), callback));
    }
    
    /**
     * Unlike the other channel adapters, this one keeps no response field. It builds a new
     * UPointResponse per result and hands the listener only the partner transaction id read from
     * it, not the response object.
     */
    private static final class UPointRequestCallbackWrapper extends OnRequestWrapper<OnUPointRequestListener> {
        public UPointRequestCallbackWrapper(OnUPointRequestListener callback) {
            super(callback);
        }

        @Override
        protected void onWrapResult(OnUPointRequestListener callback, JSONObject result) {
            callback.onRequetSuccess(wrapResult(result, new UPointResponse()).getPartnerTransactionId());
        }
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final UPointRequest.Builder buildUPointRequest(Context context) {
        return buildUPointRequest(context, null);
    }

    public static final UPointRequest.Builder buildUPointRequest(Context context, OnUPointRequestListener callback) {
        return new UPointRequest.Builder(context).setOnRequestListener(new UPointRequestCallbackWrapper(callback));
    }

    /**
     * Leaves the partner transaction id, user id, price id and listener all null; the ids can
     * still be set later on the returned builder.
     */
    public static final SmsBillingPurchaseRequest.Builder buildSmsBillingPurchaseRequest(Context context) {
        return buildSmsBillingPurchaseRequest(context, null, null, null, null);
    }

    /**
     * @param callback Optional, pass in a valid OnSmsBillingPurchaseRequestListener to handle the callback from SDK
     */
    public static final SmsBillingPurchaseRequest.Builder buildSmsBillingPurchaseRequest(Context context, OnSmsBillingPurchaseRequestListener callback) {
        // Sets only the listener; the three ids stay null until set on the builder.
        return buildSmsBillingPurchaseRequest(context, null, null, null, callback);
    }

    /**
     * @param callback Optional, pass in a valid OnSmsBillingPurchaseRequestListener to handle the callback from SDK
     */
    public static final SmsBillingPurchaseRequest.Builder buildSmsBillingPurchaseRequest(Context context, final String partnerTransactionId, final String userId, final String priceId, final OnSmsBillingPurchaseRequestListener callback) {
        // The ids are applied to the builder before the listener. The anonymous adapter converts
        // each success into a new SmsBillingApiResponse, so results never share a holder.
        return new SmsBillingPurchaseRequest.Builder(context).partnerTransactionId(partnerTransactionId).userId(userId).priceId(priceId).setOnRequestListener(new OnRequestWrapper<OnSmsBillingPurchaseRequestListener>(callback) {
            @Override
            protected void onWrapResult(OnSmsBillingPurchaseRequestListener callback, JSONObject result) {
                callback.onSmsBillingPurchaseRequestSuccess(wrapResult(result, new SmsBillingApiResponse()));
            }
        });
    }

    /**
     * No-listener form; the wrapper gets null and ignores all callbacks.
     */
    public static final PrepaidCardRequest.Builder buildPrepaidCardRequest(Context context) {
        return buildPrepaidCardRequest(context, null);
    }
    public static final PrepaidCardRequest.Builder buildPrepaidCardRequest(Context context, OnPrepaidCardRequestListener callback) {
        // The adapter makes a new PrepaidCardResponse per success rather than holding one.
        return new PrepaidCardRequest.Builder(context).setOnRequestListener(new PrepaidCardRequestCallbackWrapper(callback));
    }

    /**
     * @param callback Optional
     */
    public static final PrepaidCardValidateApiRequest.Builder buildPrepaidCardValidateApiRequest(Context context, OnPrepaidCardValidateListener callback) {
        // The validate API reports through MolApiCallback rather than the request-listener
        // interface. So it gets its own adapter passed via callback() instead of
        // setOnRequestListener(), and there is no overload without a listener.
        return new PrepaidCardValidateApiRequest.Builder(context).callback(new PrepaidCardApiCallbackWrapper(callback));
    }

    /**
     * Because this adapter does not extend OnRequestWrapper, it does its own null checks. Success
     * is converted into a new PrepaidCardApiResponse, and errors pass through with their code and
     * message unchanged.
     */
    private static final class PrepaidCardApiCallbackWrapper implements MolApiCallback {
        private OnPrepaidCardValidateListener mOnPrepaidCardApiListener;
        public PrepaidCardApiCallbackWrapper(OnPrepaidCardValidateListener callback) {
            mOnPrepaidCardApiListener = callback;
        }

        @Override
        public void onApiSuccess(JSONObject result) {
            if (mOnPrepaidCardApiListener != null) {
                mOnPrepaidCardApiListener.onPrepaidCardApiSuccess(wrapResult(result, new PrepaidCardApiResponse()));
            }
        }

        @Override
        public void onApiError(int code, String message) {
            if (mOnPrepaidCardApiListener != null) {
                mOnPrepaidCardApiListener.onPrepaidCardApiError(code, message);
            }
        }
    }

    /**
     * Converts each success into a new PrepaidCardResponse and calls the listener's success method
     * with it.
     */
    private static final class PrepaidCardRequestCallbackWrapper extends OnRequestWrapper<OnPrepaidCardRequestListener> {
        public PrepaidCardRequestCallbackWrapper(OnPrepaidCardRequestListener callback) {
            super(callback);
        }

        @Override
        protected void onWrapResult(OnPrepaidCardRequestListener callback, JSONObject result) {
            callback.onPrepaidCardRequestSuccess(wrapResult(result, new PrepaidCardResponse()));
        }
    }

    /**
     * Leaves card, reference id, back URL and listener all null.
     */
    public static final PrepaidCardVerifyRequest.Builder buildPrepaidCardVerifyRequest(Context context) {
        return buildPrepaidCardVerifyRequest(context, null, null, null, null);
    }

    public static final PrepaidCardVerifyRequest.Builder buildPrepaidCardVerifyRequest(Context context, OnPrepaidCardVerifyListener callback) {
        // Sets only the listener; card, reference id and back URL stay null until set on the
        // builder.
        return buildPrepaidCardVerifyRequest(context, null, null, null, callback);
    }

    public static final PrepaidCardVerifyRequest.Builder buildPrepaidCardVerifyRequest(Context context, final PrepaidCard card, final String refId, final String backUrl, final OnPrepaidCardVerifyListener callback) {
        // Card, reference id and back URL are applied in that order and may be null when reached
        // through the shorter overloads. Each success becomes a new PrepaidCardApiResponse, the
        // same type the validate API yields.
        return new PrepaidCardVerifyRequest.Builder(context).forCard(card).refId(refId).backUrl(backUrl).setOnRequestListener(new OnRequestWrapper<OnPrepaidCardVerifyListener>(callback) {
            @Override
            protected void onWrapResult(OnPrepaidCardVerifyListener callback, JSONObject result) {
                callback.onPrepaidCardVerifyRequestSuccess(wrapResult(result, new PrepaidCardApiResponse()));
            }
        });
    }

    // Nests the result under the holder's tag name and reads it back into a holder of that type.
    protected static final <T extends DataHolder> T wrapResult(JSONObject result, T holder) {
        // The reader expects the payload keyed by the holder's tag: a result {"a":1} with tag "x"
        // becomes {"x":{"a":1}} before parsing.
        JSONObject newObj = new JSONObject();
        try {
            String tagName = holder.getTagName();
            newObj.put(tagName, result);
        } catch (JSONException e) {
            // A failing put is only logged, so reading continues with an object that lacks the
            // tag.
            e.printStackTrace();
        }
        IDataReaderOption options = new DataReaderOption();
        options.setDataHolder(holder);
        @SuppressWarnings("unchecked")
        JSONDataReader<T> reader = new JSONDataReader<T>(options);
        reader.extractJSONObject(newObj);
        // Only the first extracted item is returned. The cast to T relies on the reader producing
        // items of the holder's class.
        DataHolder dt = reader.getAllData().get(0);
        return (T) dt;
    }
}
