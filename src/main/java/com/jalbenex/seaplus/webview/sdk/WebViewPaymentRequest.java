/*
 * Opens a signed payment page in a web-view dialog and turns what the page sends back into request
 * results. The nested Builder validates the order data and copies it into a request. onRequest
 * signs the parameters, builds the page URL and shows the dialog. Commands from the page pass
 * through MyWebViewPresenter into handlerCommand, which closes the dialog and on a purchase result
 * reports a success JSON. Subclasses can intercept commands through onHandlerCommand and add
 * validation through the builder's onCheck.
 */
package com.jalbenex.seaplus.webview.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalbenex.seaplus.Currency;
import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.base.sdk.IMolRequest;
import com.jalbenex.seaplus.base.sdk.IMolWebView;
import com.jalbenex.seaplus.base.sdk.MD5Factory;
import com.jalbenex.seaplus.base.sdk.impl.BaseMolWebViewPresenter;
import com.jalbenex.seaplus.base.sdk.impl.MolRequest;
import com.jalbenex.seaplus.base.sdk.impl.MolWebView;
import com.jalbenex.seaplus.base.sdk.impl.MolWebViewDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;
import com.jalbenex.seaplus.tool.utils.HttpUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewPaymentRequest extends MolRequest {

    private static final String VERSION = "v";
    private static final String CHANNEL = "channel";
    private static final String SIGNATURE = "sig";
    private static final String SERVICE_ID = "sid";
    private static final String USER_ID = "uid";
    private static final String PRICE = "price";
    private static final String ORDER_ID = "orderid";
    private static final String FOR = "for";

    /**
     * Declaration order does not matter, because onRequest sorts these keys before signing;
     * SIGNATURE is left out so the signature never covers itself.
     */
    private static final String[] KEYS = {FOR, PRICE, CHANNEL, SERVICE_ID, ORDER_ID, USER_ID, VERSION};

    protected String mVersion;
    protected String mContent;
    protected String mServiceId;
    protected String mSecretKey;
    protected String mUserId;
    protected String mPrice;
    protected String mOrderId;

    private Channel mChannel;
    private Currency mCurrency;
    private MolWebViewDialog mMolWebViewDialog;

    /**
     * Plain natural String ordering, so the signing order is alphabetical by parameter name.
     */
    private Comparator<String> mComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    };

    protected WebViewPaymentRequest(Context context) {
        super(context);
    }

    @Override
    public WebViewPaymentRequest onRequest(Context context) {
        // When offline, this fails at once with code 16776960 and no dialog is created, so
        // mMolWebViewDialog stays null.
        if (!HttpUtils.isHasNetworkConnection(context)) {
            updateError(16776960, Resources.getString(10));
            return this;
        }

        // Hashtable rejects null values, so the optional fields are added only when non-empty.
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(mContent)) {
            hashtable.put(FOR, mContent);
        }
        if (!TextUtils.isEmpty(mPrice)) {
            hashtable.put(PRICE, mPrice + mCurrency.getCurrency());
        }

        // These values are put without a check; the builder's check has already required service
        // id, order id, user id and channel to be present, and the version is always set to "2".
        hashtable.put(CHANNEL, mChannel.getChannel());
        hashtable.put(SERVICE_ID, mServiceId);
        hashtable.put(ORDER_ID, mOrderId);
        hashtable.put(USER_ID, mUserId);
        hashtable.put(VERSION, mVersion);

        // Arrays.asList is backed by KEYS, so sorting reorders the shared static array in place;
        // the order is channel, for, orderid, price, sid, uid, v on every call.
        List<String> keys = Arrays.asList(KEYS);
        Collections.sort(keys, mComparator);

        // Signature: values in sorted key order, followed by the secret key
        StringBuilder builder = new StringBuilder();
        // Empty values are skipped, not written as blanks. Example: channel A, orderid O, sid S,
        // uid U, v 2, with no for and no price, gives "AOSU2" followed by the secret key.
        for (String key : keys) {
            String value = hashtable.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(value);
            }
        }

        builder.append(mSecretKey);

        // The digest is added to the same table after the string is built, so it travels as the
        // sig parameter but is not part of its own input.
        hashtable.put(SIGNATURE, MD5Factory.md5(builder.toString()));

        StringBuilder apiBuilder = new StringBuilder();
        apiBuilder.append("https://sea-sdk.molthailand.com/sdk_server/init.php");
        apiBuilder.append(HttpUtils.getParam(hashtable, false, true));

        Log.d("api = " + apiBuilder.toString());

        // The presenter gets the final URL and the web view it drives, and the cancel listener
        // turns a dismissed dialog into a user-cancel result.
        MolWebView webView = new MolWebView(context);
        mMolWebViewDialog = new MolWebViewDialog(context, webView);
        webView.setMolWebViewPresenter(new MyWebViewPresenter(apiBuilder.toString(), webView));
        mMolWebViewDialog.setLanguage(getLanguage());
        mMolWebViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateUserCancel();
            }
        });
        mMolWebViewDialog.show();

        return this;
    }

    /**
     * Does nothing if onRequest never reached the dialog, for example after the offline error.
     */
    public void stopRequest() {
        if (mMolWebViewDialog != null) {
            mMolWebViewDialog.dismiss(false);
        }
    }

    /**
     * Builds the result JSON from the stored order fields plus the transaction id from the page.
     * content is added only when present.
     */
    protected void updateSuccess(String txId, String amount) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", mOrderId);
            json.put("txid", txId);
            json.put("channel", mChannel.getChannel());
            json.put("uid", mUserId);
            if (!TextUtils.isEmpty(mContent)) {
                json.put("for", mContent);
            }
            // amount and currency are added together, so the currency appears only when an amount
            // was passed; handlerCommand passes mPrice here.
            if (!TextUtils.isEmpty(amount)) {
                json.put("amount", amount);
                json.put("currency", mCurrency.getCurrency());
            }
            updateSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * G is the concrete builder type, so each setter's cast lets chained calls keep the subclass
     * type.
     */
    protected static class Builder<T extends WebViewPaymentRequest, G extends Builder> extends MolRequest.Builder {

        private String mPrice;
        private Currency mCurrency;
        private String mContent;
        private String mServiceId;
        private String mUserId;
        private String mSecretKey;
        private String mOrderId;

        private Channel mChannel;

        public Builder(Context context, Channel channel) {
            super(context);
            channel(channel);
        }

        /**
         * Protected rather than public so that WebViewRequest.setChannel can swap the channel on a
         * builder it already holds.
         */
        protected G channel(Channel channel) {
            mChannel = channel;
            return (G) this;
        }

        public G serviceId(String serviceId) {
            mServiceId = serviceId;
            return (G) this;
        }

        public G secretKey(String secretKey) {
            mSecretKey = secretKey;
            return (G) this;
        }

        public G content(String content) {
            mContent = content;
            return (G) this;
        }

        public G price(String price, Currency currency) {
            mPrice = price;
            mCurrency = currency;
            return (G) this;
        }

        public G userId(String userId) {
            mUserId = userId;
            return (G) this;
        }

        public G orderId(String orderId) {
            mOrderId = orderId;
            return (G) this;
        }

        @Override
        public G setErrorHandler(ErrorHandler errorHandler) {
            return (G) super.setErrorHandler(errorHandler);
        }

        @Override
        public G setOnRequestListener(IMolRequest.OnRequestListener listener) {
            return (G) super.setOnRequestListener(listener);
        }

        /**
         * Checks run in a fixed order and throw IllegalArgumentException for the first failure;
         * they end in onCheck, whose false result makes onBuild return null.
         */
        private boolean check() {
            getContext();

            if (TextUtils.isEmpty(mServiceId)) {
                throw new IllegalArgumentException(Resources.getString(78));
            } else if (TextUtils.isEmpty(mSecretKey)) {
                throw new IllegalArgumentException(Resources.getString(79));
            } else if (mChannel == null) {
                throw new IllegalArgumentException(Resources.getString(84));
            } else if (TextUtils.isEmpty(mOrderId)) {
                throw new IllegalArgumentException(Resources.getString(80));
            } else if (!mChannel.isCashCard()) {
                if (TextUtils.isEmpty(mContent)) {
                    throw new IllegalArgumentException(Resources.getString(82));
                } else if (TextUtils.isEmpty(mPrice) || mCurrency == null) {
                    throw new IllegalArgumentException(Resources.getString(81));
                }
            }
            if (TextUtils.isEmpty(mUserId)) {
                throw new IllegalArgumentException(Resources.getString(83));
            }

            return onCheck();
        }

        protected boolean onCheck() {
            return true;
        }

        @Override
        protected MolRequest onBuild(Context context) {
            // The request is created by doBuild only after validation, so subclasses override
            // doBuild to change the concrete type while still receiving every field.
            if (!check()) {
                return null;
            }

            WebViewPaymentRequest request = doBuild(context);
            request.mServiceId = mServiceId;
            request.mSecretKey = mSecretKey;
            request.mContent = mContent;
            request.mPrice = mPrice;
            request.mUserId = mUserId;
            request.mOrderId = mOrderId;
            request.mCurrency = mCurrency;
            request.mChannel = mChannel;
            // The protocol version is fixed here and is not exposed to callers; it is also signed
            // as the v parameter.
            request.mVersion = "2";
            return request;
        }

        protected WebViewPaymentRequest doBuild(Context context) {
            return new WebViewPaymentRequest(context);
        }

    }

    /**
     * The subclass hook gets the first chance at each command; only if it returns false does the
     * default Close handling below run.
     */
    private boolean handlerCommand(BaseMolWebViewPresenter.CommandHolder commandHolder) {
        if (onHandlerCommand(commandHolder, mMolWebViewDialog)) {
            return true;
        }

        // Only Close is handled. The return event chooses the dismiss flag and whether success is
        // reported.
        switch (commandHolder.getCommand()) {
            case Close:
                switch (commandHolder.getReturnEvent()) {
                    case OnEvent:
                        mMolWebViewDialog.dismiss(true);
                        break;
                    case OnPurchaseResult:
                        mMolWebViewDialog.dismiss(false);
                        // The dialog is dismissed before success is reported, and the stored price
                        // is passed as the amount, so a request built without a price reports no
                        // amount.
                        updateSuccess(commandHolder.getTxId(), mPrice);
                        break;
                    default:
                        mMolWebViewDialog.dismiss(false);
                        break;
                }
                break;
            // Any command other than Close returns false, leaving it unhandled here.
            default:
                return false;
        }

        return true;
    }

    /**
     * Returns false by default so that every command falls through to handlerCommand's own logic.
     */
    protected boolean onHandlerCommand(BaseMolWebViewPresenter.CommandHolder commandHolder, MolWebViewDialog molWebViewDialog) {
        return false;
    }

    /**
     * Inner class so that commands reach this request's dialog and stored order data without extra
     * wiring.
     */
    private class MyWebViewPresenter extends BaseMolWebViewPresenter {

        public MyWebViewPresenter(String url, IMolWebView molWebView) {
            super(url, molWebView);
        }

        @Override
        protected boolean onHandlerCommand(CommandHolder commandHolder) {
            return WebViewPaymentRequest.this.handlerCommand(commandHolder);
        }
    }

}
