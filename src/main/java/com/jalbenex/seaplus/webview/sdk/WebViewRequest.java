/*
 * Drives a full web-view payment in two phases. onRequest runs a WebViewPaymentRequest built from
 * a stored builder. When that request succeeds, mOnPaymentRequestListener creates a waiting dialog
 * whose presenter polls WebViewResultInquiryApiRequest until the status is "200", an error that is
 * not retried arrives, or the waiting time runs out. Cancel, event and error results from the
 * payment phase are forwarded unchanged to this request's own update methods. The Builder must
 * have filled both inner builders through onBuild before onRequest or setChannel is called.
 */
package com.jalbenex.seaplus.webview.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.Currency;
import com.jalbenex.seaplus.base.sdk.IMolRequest;
import com.jalbenex.seaplus.base.sdk.IMolWaitingDialog;
import com.jalbenex.seaplus.base.sdk.impl.BaseMolWaitingDialogPresenter;
import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.base.sdk.impl.MolRequest;
import com.jalbenex.seaplus.base.sdk.impl.MolWaitingDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;

import org.json.JSONObject;

public class WebViewRequest extends MolRequest {

    private WebViewPaymentRequest mWebViewPaymentRequest;
    private WebViewPaymentRequest.Builder mWebViewPaymentBuilder;
    private WebViewResultInquiryApiRequest mWebViewResultInquiryApiRequest;
    private WebViewResultInquiryApiRequest.Builder mWebViewResultInquiryBuilder;
    private WebViewWaitingDialogPresenter mWebViewWaitingDialogPresenter;
    /**
     * Copied from the builder and passed to the waiting presenter as its maximum waiting time.
     */
    private long mWaitingTime;

    protected WebViewRequest(Context context) {
        super(context);
    }

    @Override
    public WebViewRequest onRequest(Context context) {
        // A new payment request is built on each call, replacing any earlier one in
        // mWebViewPaymentRequest.
        mWebViewPaymentRequest = (WebViewPaymentRequest) mWebViewPaymentBuilder.build();
        mWebViewPaymentRequest.request();

        return this;
    }

    /**
     * Stops whichever phases have started; every field is null-checked because any of them may not
     * exist yet.
     */
    public void stopRequest() {
        if (mWebViewWaitingDialogPresenter != null) {
            mWebViewWaitingDialogPresenter.stopWaiting();
        }
        if (mWebViewPaymentRequest != null) {
            mWebViewPaymentRequest.stopRequest();
        }
        if (mWebViewResultInquiryApiRequest != null) {
            mWebViewResultInquiryApiRequest.stopRequest();
        }
    }

    @Override
    protected void onUpdateSuccess(JSONObject json) {
        // Default result handling shows an alert with a fixed message; subclasses override it to
        // react differently.
        ToolAlertDialog.alert(getContext(), Resources.getString(9));
    }

    @Override
    protected void onUpdateError(int code, String message) {
        // The alert text comes from getError, which receives both the code and the server message.
        ToolAlertDialog.alert(getContext(), getError(code, message));
    }

    public abstract static class Builder<T extends WebViewRequest, G extends Builder> extends MolRequest.Builder<T, G> {

        private String mPrice;
        private Currency mCurrency;
        private String mContent;
        private String mServiceId;
        private String mUserId;
        private String mSecretKey;
        private String mOrderId;
        /**
         * Default used when waitingTime is never called.
         */
        private long mWaitingTime = 30000L;

        protected Channel mChannel;

        public Builder(Context context, Channel channel) {
            super(context);
            mChannel = channel;
            // Installed at construction, so it is already in place before any caller can pass
            // another handler to setErrorHandler.
            setErrorHandler(new WebViewErrorHandler());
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

        public G waitingTime(long waitingTime) {
            mWaitingTime = waitingTime;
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
         * Runs the same validations as the payment builder, so invalid input throws at build time
         * rather than later inside onRequest.
         */
        private boolean check() {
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

        protected WebViewPaymentRequest.Builder onBuildPayment(Context context, Channel channel) {
            return new WebViewPaymentRequest.Builder(context, channel);
        }

        protected WebViewResultInquiryApiRequest.Builder onBuildResultInquiry(Context context) {
            return new WebViewResultInquiryApiRequest.Builder(context);
        }

        /**
         * The listener used below is a field initialiser, so it already exists once doBuild has
         * constructed the request.
         */
        @Override
        protected T onBuild(Context context) {
            if (!check()) {
                return null;
            }

            WebViewRequest request = doBuild(context);
            request.mWaitingTime = mWaitingTime;

            request.mWebViewPaymentBuilder = onBuildPayment(context, mChannel);
            // Both inner builders get the same service id, secret key, order id and language. Only
            // the payment builder also gets content, price, user id and the payment listener, and
            // the waiting time stays on this request.
            request.mWebViewResultInquiryBuilder = onBuildResultInquiry(context);

            ((WebViewPaymentRequest.Builder) request.mWebViewPaymentBuilder).serviceId(mServiceId)
                    .secretKey(mSecretKey).orderId(mOrderId).content(mContent).price(mPrice, mCurrency).
                    userId(mUserId).language(getLanguage()).setOnRequestListener(request.mOnPaymentRequestListener);

            ((WebViewResultInquiryApiRequest.Builder) request.mWebViewResultInquiryBuilder).serviceId(mServiceId)
                    .secretKey(mSecretKey).orderId(mOrderId).language(getLanguage());

            return (T) request;
        }

        protected abstract T doBuild(Context context);

    }

    /**
     * Changes the channel only on the stored builder, so it takes effect on the next onRequest; it
     * requires onBuild to have run, because the builder is null before.
     */
    protected void setChannel(Channel channel) {
        mWebViewPaymentBuilder.channel(channel);
    }

    /**
     * The payment result JSON is ignored on success, because payment success only means the
     * polling phase should begin.
     */
    private IMolRequest.OnRequestListener mOnPaymentRequestListener = new IMolRequest.OnRequestListener() {
        @Override
        public void onRequestSuccess(JSONObject jsonObject) {
            // The presenter's constructor shows the dialog and sends the first inquiry, so
            // creating it is enough to start polling.
            MolWaitingDialog molWaitingDialog = new MolWaitingDialog(getContext());
            mWebViewWaitingDialogPresenter = new WebViewWaitingDialogPresenter(molWaitingDialog);
            molWaitingDialog.setMolDialogPresenter(mWebViewWaitingDialogPresenter);
        }

        @Override
        public void onUserCancel() {
            updateUserCancel();
        }

        @Override
        public void onRequestEvent(int event) {
            updateEvent(event);
        }

        @Override
        public void onRequestError(int code, String message) {
            updateError(code, message);
        }
    };

    /**
     * Owns the polling loop: each interval builds and sends an inquiry, and its callbacks decide
     * whether to poll again or finish.
     */
    private class WebViewWaitingDialogPresenter extends BaseMolWaitingDialogPresenter implements MolApiCallback {

        public WebViewWaitingDialogPresenter(IMolWaitingDialog molWaitingDialog) {
            super(molWaitingDialog);
            // The callback is registered on the builder before the first build, so every inquiry
            // built later reports to this presenter.
            setMaxWaitingTime(mWaitingTime);

            mWebViewResultInquiryBuilder.callback(this);
            molWaitingDialog.show();
            startWaiting();

            // Called directly so the first inquiry goes out at once instead of after the first
            // interval.
            onInterval();
        }

        @Override
        protected void onInterval() {
            // Each poll replaces the field, so stopRequest and onWaitingTimeout stop only the
            // latest inquiry.
            mWebViewResultInquiryApiRequest = (WebViewResultInquiryApiRequest) mWebViewResultInquiryBuilder.build();
            mWebViewResultInquiryApiRequest.request();
        }

        @Override
        protected void onDialogTimeout() {
            // Reported as event 203 while waiting continues; this method does not stop polling.
            WebViewRequest.this.updateEvent(203);
        }

        @Override
        protected void onWaitingTimeout() {
            // Stops the inquiry that is still running before the timeout is reported, so no later
            // success or error follows it.
            if (mWebViewResultInquiryApiRequest != null) {
                mWebViewResultInquiryApiRequest.stopRequest();
            }
            WebViewRequest.this.updateTimeout();
        }

        @Override
        public void onApiSuccess(JSONObject jsonObject) {
            // Only status "200" ends polling with success, and the inquiry's JSON is the success
            // result; any other status, including a missing one, schedules another poll.
            if ("200".equals(jsonObject.optString("status"))) {
                stopWaiting();
                WebViewRequest.this.updateSuccess(jsonObject);
            } else {
                startInterval();
            }
        }

        @Override
        public void onApiError(int code, String message) {
            // These two error codes are retried on the next interval
            if (code == 16776960 || code == 16776963) {
                startInterval();
            } else {
                // Any other error ends polling and is passed on with its original code and
                // message.
                stopWaiting();
                WebViewRequest.this.updateError(code, message);
            }
        }
    }

}
