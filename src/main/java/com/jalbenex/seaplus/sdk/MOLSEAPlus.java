/*
 * Starts in-app payments over several channels from one object that holds the Context, service id,
 * secret key and language used to build every request. Each purchase method fills a MolCoreSdk
 * builder with those values plus the per-call order data, then calls request() and hands the
 * builder a wrapper listener. The wrappers turn each channel's own success callback into one
 * MOLSEAPlusListener.onRequestSuccess call tagged with a PaymentChannel, and pass cancel, event
 * and error calls through unchanged. PSMS chooses between a UPoint request and an SMS billing
 * request from the mobile country and network codes. The SMS billing request is kept in a field so
 * onResume and onPause can reach it until its listener clears that field.
 */
package com.jalbenex.seaplus.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenex.seaplus.Currency;
import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.base.sdk.IMolRequest;
import com.jalbenex.seaplus.dcb.sdk.DCBRequest;
import com.jalbenex.seaplus.linepay.sdk.LINEPayRequest;
import com.jalbenex.seaplus.mpay.sdk.MPayRequest;
import com.jalbenex.seaplus.prepaidcard.sdk.PrepaidCardVerifyRequest;
import com.jalbenex.seaplus.prepaidcard.sdk2.PrepaidCard;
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
import com.jalbenex.seaplus.sdk.psms.PSMSResponse;
import com.jalbenex.seaplus.sdk.smsbilling.OnSmsBillingPurchaseRequestListener;
import com.jalbenex.seaplus.sdk.smsbilling.SmsBillingApiResponse;
import com.jalbenex.seaplus.sdk.truewallet.OnTrueWalletRequestListener;
import com.jalbenex.seaplus.sdk.truewallet.TrueWalletResponse;
import com.jalbenex.seaplus.sdk.upoint.OnUPointRequestListener;
import com.jalbenex.seaplus.sdk.webapisms.OnWebAPISMSRequestListener;
import com.jalbenex.seaplus.sdk.webapisms.WebAPISMSResponse;
import com.jalbenex.seaplus.smsbilling.sdk.SmsBillingPurchaseRequest;
import com.jalbenex.seaplus.tool.app.CheckAppInstall;
import com.jalbenex.seaplus.truewallet.sdk.TrueWalletRequest;
import com.jalbenex.seaplus.upoint.sdk.UPointRequest;
import com.jalbenex.seaplus.webapisms.sdk.WebAPISMSRequest;

public final class MOLSEAPlus {

    /**
     * Tag passed with every success so one MOLSEAPlusListener can tell which purchase method
     * produced the result; both prepaid card flows report PrepaidCard, and both PSMS routes report
     * PSMS.
     */
    public enum PaymentChannel {
        PrepaidCard,
        PSMS,
        DCB,
        WebAPISMS,
        LINEPAY,
        MPAY,
        TRUEWALLET
    }

    /**
     * Shared by every request this instance builds; mServiceId is passed as serviceId, merchantId
     * or partnerId depending on which builder receives it.
     */
    private Context mContext;
    private String mServiceId;
    private String mSecretKey;
    /**
     * Read each time a request is built, so setLanguage only changes purchases started after the
     * call, not one already in flight.
     */
    private Language mLanguage = Language.EN;
    /**
     * Holds only the latest SMS billing request, so a second PSMS purchase on the SMS route
     * replaces it; it is reset to null by MyOnSmsBillingPurchaseRequestListener on any callback.
     */
    private SmsBillingPurchaseRequest mSmsBillingPurchaseRequest;

    /**
     * Static, so it takes no instance and is not tied to any one instance's service id or key.
     */
    public static final void enableTest(boolean enabled) {
        MolCoreSdk.enableTest(enabled);
    }

    public MOLSEAPlus(Context context, String serviceId, String secretKey){
        this(context, serviceId, secretKey, Language.EN);
    }

    public MOLSEAPlus(Context context, String serviceId, String secretKey, Language language){
        mContext = context;
        mServiceId = serviceId;
        mSecretKey = secretKey;
        setLanguage(language);
    }

    public void setLanguage(Language language) {
        this.mLanguage = language;
    }

    /**
     * Forward the host screen's lifecycle here; this is a no-op unless an SMS billing purchase is
     * still pending.
     */
    public void onResume() {
        if (mSmsBillingPurchaseRequest != null) mSmsBillingPurchaseRequest.onResume();
    }

    public void onPause() {
        if (mSmsBillingPurchaseRequest != null) mSmsBillingPurchaseRequest.onPause();
    }

    /**
     * Overloads are told apart by argument count, so the null card here can only match the
     * four-argument version that takes the sdk2 PrepaidCard type.
     */
    public void purchaseByPrepaidCard(String userId, String orderId, MOLSEAPlusListener molseaPlusListener) {
        purchaseByPrepaidCard(null, userId, orderId, molseaPlusListener);
    }

    public void purchaseByPrepaidCard(PrepaidCard prepaidCard, String userId, String orderId, MOLSEAPlusListener molseaPlusListener) {
        // Fills in the default wait of 60000, the same value the other channels write as 60 *
        // 1000.
        purchaseByPrepaidCard(prepaidCard, userId, orderId, 60000, molseaPlusListener);
    }

    /**
     * Result reaches the listener through PrepaidCardWebViewRequestWrapper, which reports the
     * response transaction id and order id.
     */
    public void purchaseByPrepaidCard(PrepaidCard prepaidCard, String userId, String orderId, int timeout, MOLSEAPlusListener molseaPlusListener) {
        PrepaidCardRequest request = MolCoreSdk.buildPrepaidCardRequest(mContext,
                new PrepaidCardWebViewRequestWrapper(molseaPlusListener))
                .serviceId(mServiceId).secretKey(mSecretKey)
                .forCard(prepaidCard).userId(userId)
                .orderId(orderId).waitingTime(timeout).language(mLanguage).build();
        request.request();
    }

    public void purchaseByPrepaidCard(String customerId,
                                      String gameId,
                                      String refId,
                                      String backUrl,
                                      MOLSEAPlusListener molseaPlusListener
                                      ) {
        // Six arguments select the overload that takes the sdk PrepaidCard type, so this null card
        // cannot be confused with the sdk2 overload.
        purchaseByPrepaidCard(null, customerId, gameId, refId, backUrl, molseaPlusListener);
    }

    /**
     * Second prepaid card flow, built through the verify request with customerId, gameId, refId
     * and backUrl instead of userId, orderId and a wait time; its wrapper maps ids differently
     * from the web view flow.
     */
    public void purchaseByPrepaidCard(com.jalbenex.seaplus.prepaidcard.sdk.PrepaidCard prepaidCard,
                                      String customerId,
                                      String gameId,
                                      String refId,
                                      String backUrl,
                                      MOLSEAPlusListener molseaPlusListener
    ) {

        PrepaidCardVerifyRequest request =
                MolCoreSdk.buildPrepaidCardVerifyRequest(mContext, new PrepaidCardVerifyApiRequestWrapper(molseaPlusListener))
                .merchantId(mServiceId)
                .secretKey(mSecretKey)
                .forCard(prepaidCard)
                .customerId(customerId)
                .gameId(gameId)
                .refId(refId)
                .backUrl(backUrl)
                .language(mLanguage).build();
        request.request();
    }

    /**
     * Takes the same value as the refId given to the verify flow, since it is sent as refId; the
     * caller's listener is handed to the builder directly, with no PaymentChannel wrapper.
     */
    public void validatePurchaseByPrepaidCard(String orderId, OnPrepaidCardValidateListener listener) {
        MolCoreSdk.buildPrepaidCardValidateApiRequest(mContext, listener)
                .merchantId(mServiceId)
                .secretKey(mSecretKey)
                .refId(orderId)
                .build()
                .request();
    }

    /**
     * Reached only from purchaseByPSMS; the builder's listener is
     * MyOnSmsBillingPurchaseRequestListener wrapped around the PSMS wrapper, so the stored request
     * is cleared before the caller hears the outcome.
     */
    private void purchaseBySmsBilling(String partnerTransactionId, String userId, String priceId, String mcc, String mnc, int timeoutOfSms, boolean showLoading, OnSmsBillingPurchaseRequestListener smsBillingPurchaseRequestListener){
        mSmsBillingPurchaseRequest = MolCoreSdk.buildSmsBillingPurchaseRequest(mContext, new MyOnSmsBillingPurchaseRequestListener(smsBillingPurchaseRequestListener))
                .partnerId(mServiceId).secretKey(mSecretKey)
                .partnerTransactionId(partnerTransactionId)
                .userId(userId)
                .priceId(priceId)
                .smsWaitingTime(timeoutOfSms)
                .fullScreen(showLoading)
                .mcc(mcc).mnc(mnc)
                .language(mLanguage)
                .build();

        // The field is assigned before request() runs, so onResume and onPause can reach the
        // request from the moment it starts.
        mSmsBillingPurchaseRequest.request();
    }

    /**
     * Reached only from purchaseByPSMS; the listener is the PSMSRequestWrapper itself, with no
     * clearing layer, because this request is not stored in a field.
     */
    private void purchaseByUPoint(String partnerTransactionId,
                                  String item,
                                  String amount,
                                  String msisdn,
                                  String operator,
                                  String mcc,
                                  String mnc,
                                  int waitingTime,
                                  OnUPointRequestListener listener) {

        UPointRequest uPointRequest = MolCoreSdk.buildUPointRequest(mContext, listener)
                .serviceId(mServiceId)
                .secretKey(mSecretKey)
                .partnerTransactionId(partnerTransactionId)
                .item(item)
                .amount(amount)
                .msisdn(msisdn)
                .operator(operator)
                .mcc(mcc)
                .mnc(mnc)
                .waitingTime(waitingTime)
                .language(mLanguage)
                .build();
        uPointRequest.request();
    }

    /**
     * Passes a null msisdn, which is used only if the UPoint route is chosen.
     */
    public void purchaseByPSMS(String pTxId, String userId, String priceId, String item, String operator, MOLSEAPlusListener molseaPlusListener) {
        purchaseByPSMS(pTxId, userId, priceId, item, null, operator, molseaPlusListener);
    }

    public void purchaseByPSMS(String pTxId, String userId, String priceId, String item, String msisdn, String operator, MOLSEAPlusListener molseaPlusListener) {
        // Null mcc and mnc make the full overload read them from the SIM instead.
        purchaseByPSMS(pTxId, userId, priceId, item, msisdn, operator, null, null, 60000, molseaPlusListener);
    }

    /**
     * Sends priceId as the UPoint amount and item as the UPoint item, while userId is used only on
     * the SMS billing route and msisdn and operator only on the UPoint route.
     */
    public void purchaseByPSMS(String pTxId, String userId, String priceId, String item, String msisdn, String operator, String mcc, String mnc, int waitingTime, MOLSEAPlusListener listener) {
        String mccName = mcc;
        String mncName = mnc;
        // The int codes start at -1 and feed only the UPoint support check; the string names are
        // what the chosen request actually receives.
        int mmc = -1, mnn = -1;
        // If either code is missing both are taken from the SIM, so a caller-supplied mcc is
        // dropped when mnc is empty.
        if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            String[] mccMncSt = MolCoreSdk.getSimOperator(mContext);
            int[] mccMnc = MolCoreSdk.getSimOperatorAsInt(mContext);
            // When the SIM codes are unavailable the names keep the caller's empty values and both
            // ints stay -1.
            if (mccMnc != null) {
                mmc = mccMnc[0]; mnn = mccMnc[1];
                mccName = mccMncSt[0]; mncName = mccMncSt[1];
            }
        }  else {
            try {
                // The mcc is parsed into a local first and stored only after the mnc also parses,
                // e.g. mcc "12" with mnc "x" throws on the mnc and leaves mmc at -1 rather than
                // 12.
                int parsedMcc = Integer.parseInt(mcc);
                mnn = Integer.parseInt(mnc);
                mmc = parsedMcc;
            } catch (Exception e) {
                // both codes stay -1 when either one is not a number
                mnn = -1;
            }
        }

        // Holds the order fields so PSMSRequestWrapper can add "txId" on success and read all of
        // them back into the result.
        PSMSResponse psmsResponse = new PSMSResponse();
        psmsResponse.put("pTxId", pTxId);
        psmsResponse.put("userId", userId);
        psmsResponse.put("priceId", priceId);
        psmsResponse.put("item", item);
        PSMSRequestWrapper listenerWrapper = new PSMSRequestWrapper(psmsResponse, listener);
        // Whichever route is taken gets the same listenerWrapper, and the raw mcc and mnc strings
        // reach the request even when parsing failed.
        if (MolCoreSdk.isSupportUPoint(mmc, mnn)) {
            purchaseByUPoint(pTxId, item, priceId, msisdn, operator, mccName, mncName, waitingTime, listenerWrapper);
        } else {
            // Passes true as fullScreen for every PSMS purchase on this route.
            purchaseBySmsBilling(pTxId, userId, priceId, mccName, mncName, waitingTime, true, listenerWrapper);
        }
    }

    public void purchaseByDCB(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, MOLSEAPlusListener molseaPlusListener) {
        purchaseByDCB(userId, orderId, priceId, priceCurrency, itemName, 60 * 1000, molseaPlusListener);
    }

    /**
     * DCBRequestWrapper is seeded with userId and priceId here, so the success result carries them
     * alongside the ids from the response.
     */
    public void purchaseByDCB(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, int waitingTime, MOLSEAPlusListener molseaPlusListener) {
        DCBRequest dcbRequest = MolCoreSdk.buildDCBRequest(mContext, new DCBRequestWrapper(userId, priceId, molseaPlusListener))
                .serviceId(mServiceId)
                .secretKey(mSecretKey)
                .userId(userId)
                .orderId(orderId)
                .price(priceId, priceCurrency)
                .content(itemName)
                .waitingTime(waitingTime)
                .language(mLanguage)
                .build();
        dcbRequest.request();
    }

    public void purchaseByWebAPISMS(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, MOLSEAPlusListener molseaPlusListener) {
        purchaseByWebAPISMS(userId, orderId, priceId, priceCurrency, itemName, 60 * 1000, molseaPlusListener);
    }

    /**
     * Same builder chain as DCB; the result reports PaymentChannel.WebAPISMS.
     */
    public void purchaseByWebAPISMS(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, int waitingTime, MOLSEAPlusListener molseaPlusListener) {
        WebAPISMSRequest webAPISMSRequest = MolCoreSdk.buildWebAPISMSRequest(mContext, new WebAPISMSRequestWrapper(userId, priceId, molseaPlusListener))
                .serviceId(mServiceId)
                .secretKey(mSecretKey)
                .userId(userId)
                .orderId(orderId)
                .price(priceId, priceCurrency)
                .content(itemName)
                .waitingTime(waitingTime)
                .language(mLanguage)
                .build();
        webAPISMSRequest.request();
    }

    public void purchaseByMPay(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, MOLSEAPlusListener molseaPlusListener) {
        purchaseByMPay(userId, orderId, priceId, priceCurrency, itemName, 60 * 1000, molseaPlusListener);
    }

    public void purchaseByMPay(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, int waitingTime, MOLSEAPlusListener molseaPlusListener) {
        // The request is built only when the package named in packageName is installed; otherwise
        // the package name is passed to launchUri and no MPay request is made.
        CheckAppInstall checkAppInstall = new CheckAppInstall();
        String packageName = "com.palomar.mpay";
        if (checkAppInstall.isPackageInstalled(packageName, mContext)){
            MPayRequest mPayRequest = MolCoreSdk.buildMPayRequest(mContext, new MPayRequestWrapper(userId, priceId, molseaPlusListener))
                    .serviceId(mServiceId)
                    .secretKey(mSecretKey)
                    .userId(userId)
                    .orderId(orderId)
                    .price(priceId, priceCurrency)
                    .content(itemName)
                    .waitingTime(waitingTime)
                    .language(mLanguage)
                    .build();
            mPayRequest.request();
        }else {
            Log.w("Mol-SDK","APP MPay not install send to Play Store APP MPay");
            checkAppInstall.launchUri(packageName, mContext);
        }
    }

    public void purchaseByLINEPay(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, MOLSEAPlusListener molseaPlusListener) {
        purchaseByLINEPay(userId, orderId, priceId, priceCurrency, itemName, 60 * 1000, molseaPlusListener);
    }

    /**
     * Same install check as purchaseByMPay, with a different package name and the LINEPAY channel
     * tag.
     */
    public void purchaseByLINEPay(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, int waitingTime, MOLSEAPlusListener molseaPlusListener) {
        CheckAppInstall checkAppInstall = new CheckAppInstall();
        String packageName = "jp.naver.line.android";
        if (checkAppInstall.isPackageInstalled(packageName, mContext)){
            // The local variable shares its name with its type LINEPayRequest, so the request()
            // call below goes to this instance.
            LINEPayRequest LINEPayRequest = MolCoreSdk.buildLINEPayRequest(mContext, new LINEPayRequestWrapper(userId, priceId, molseaPlusListener))
                    .serviceId(mServiceId)
                    .secretKey(mSecretKey)
                    .userId(userId)
                    .orderId(orderId)
                    .price(priceId, priceCurrency)
                    .content(itemName)
                    .waitingTime(waitingTime)
                    .language(mLanguage)
                    .build();
            LINEPayRequest.request();
        }else{
            Log.w("Mol-SDK","APP LINE not install send to Play Store APP LINE");
            checkAppInstall.launchUri(packageName, mContext);
        }
    }

    public void purchaseByTrueWallet(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, MOLSEAPlusListener molseaPlusListener) {
        purchaseByTrueWallet(userId, orderId, priceId, priceCurrency, itemName, 60 * 1000, molseaPlusListener);
    }
    /**
     * No install check here, unlike MPay and LINE Pay; the request is built and sent directly.
     */
    public void purchaseByTrueWallet(String userId, String orderId, String priceId, Currency priceCurrency, String itemName, int waitingTime, MOLSEAPlusListener molseaPlusListener) {
        TrueWalletRequest trueWalletRequest = MolCoreSdk.buildTrueWalletRequest(mContext, new TrueWalletRequestWrapper(userId, priceId, molseaPlusListener))
                .serviceId(mServiceId)
                .secretKey(mSecretKey)
                .userId(userId)
                .orderId(orderId)
                .price(priceId, priceCurrency)
                .content(itemName)
                .waitingTime(waitingTime)
                .language(mLanguage)
                .build();
        trueWalletRequest.request();
    }

    /**
     * Base adapter from the SDK's request listener to MOLSEAPlusListener: every forward is skipped
     * when the listener is null, so purchases may be started without one.
     */
    class MolRequestWrapper implements IMolRequest.BaseRequestListener {
        private MOLSEAPlusListener mMOLSEAPlusListener;
        private PaymentChannel mPaymentChannel;

        public MolRequestWrapper(PaymentChannel paymentChannel, MOLSEAPlusListener listener) {
            mPaymentChannel = paymentChannel;
            mMOLSEAPlusListener = listener;
        }

        /**
         * Subclasses call this from their channel-specific success callback; it adds the
         * PaymentChannel given at construction.
         */
        protected void updateSuccess(ResultHolder resultHolder) {
            if (mMOLSEAPlusListener != null) mMOLSEAPlusListener.onRequestSuccess(mPaymentChannel, resultHolder);
        }

        @Override
        public void onUserCancel() {
            if (mMOLSEAPlusListener != null) mMOLSEAPlusListener.onUserCancel();
        }

        @Override
        public void onRequestEvent(int systemCode) {
            if (mMOLSEAPlusListener != null) mMOLSEAPlusListener.onRequestEvent(systemCode);
        }

        @Override
        public void onRequestError(int code, String message) {
            if (mMOLSEAPlusListener != null) mMOLSEAPlusListener.onRequestError(code, message);
        }
    }

    /**
     * Used by the sdk2 prepaid card flow; the response order id becomes the partnerTransactionId.
     */
    class PrepaidCardWebViewRequestWrapper extends MolRequestWrapper implements OnPrepaidCardRequestListener {

        public PrepaidCardWebViewRequestWrapper(MOLSEAPlusListener listener) {
            super(PaymentChannel.PrepaidCard, listener);
        }

        @Override
        public void onPrepaidCardRequestSuccess(PrepaidCardResponse response) {
            updateSuccess(
                    new ResultHolder.Builder()
                            .transactionId(response.getTransactionId())
                            .partnerTransactionId(response.getOrderId())
                            .build());
        }
    }

    class PrepaidCardVerifyApiRequestWrapper extends MolRequestWrapper implements OnPrepaidCardVerifyListener {

        public PrepaidCardVerifyApiRequestWrapper(MOLSEAPlusListener listener) {
            super(PaymentChannel.PrepaidCard, listener);
        }

        @Override
        public void onPrepaidCardVerifyRequestSuccess(PrepaidCardApiResponse response) {
            // In this flow the response order id is the transaction id and the refId is the
            // partnerTransactionId, the reverse naming of the web view wrapper.
            updateSuccess(
                    new ResultHolder.Builder()
                            .transactionId(response.getOrderId())
                            .partnerTransactionId(response.getRefId())
                            .build());
        }
    }

    /**
     * Serves both PSMS routes: the SMS billing success callback and the UPoint success callback
     * both end in onRequetSuccess with the transaction id.
     */
    class PSMSRequestWrapper extends MolRequestWrapper implements OnSmsBillingPurchaseRequestListener, OnUPointRequestListener{

        private PSMSResponse mPsmsResponse;
        public PSMSRequestWrapper(PSMSResponse psmsResponse, MOLSEAPlusListener serverRequestListener) {
            super(PaymentChannel.PSMS, serverRequestListener);
            mPsmsResponse = psmsResponse;
        }

        @Override
        public void onSmsBillingPurchaseRequestSuccess(SmsBillingApiResponse response) {
            onRequetSuccess(response.getTransactionId());
        }

        @Override
        public void onRequetSuccess(String transactionId) {
            // Adding "txId" before building lets the result be read entirely from the response map
            // together with the order fields stored by purchaseByPSMS.
            mPsmsResponse.put("txId", transactionId);
            updateSuccess(new ResultHolder.Builder()
                    .transactionId(mPsmsResponse.getTransactionId())
                    .partnerTransactionId(mPsmsResponse.getPartnerTransactionId())
                    .userId(mPsmsResponse.getUserId())
                    .priceId(mPsmsResponse.getPriceId())
                    .build());
        }
    }

    /**
     * Sits between the SMS billing request and the caller's listener so the stored request field
     * is cleared on every outcome, and later onResume or onPause calls do nothing.
     */
    class MyOnSmsBillingPurchaseRequestListener implements OnSmsBillingPurchaseRequestListener{

        private OnSmsBillingPurchaseRequestListener mOnSmsBillingPurchaseRequestListener;
        public MyOnSmsBillingPurchaseRequestListener(OnSmsBillingPurchaseRequestListener onSmsBillingPurchaseRequestListener) {
            this.mOnSmsBillingPurchaseRequestListener = onSmsBillingPurchaseRequestListener;
        }

        /**
         * Writes the outer instance's field, since this is an inner class.
         */
        private void clear(){
            mSmsBillingPurchaseRequest = null;
        }

        @Override
        public void onSmsBillingPurchaseRequestSuccess(SmsBillingApiResponse response) {
            clear();
            if (mOnSmsBillingPurchaseRequestListener != null) mOnSmsBillingPurchaseRequestListener.onSmsBillingPurchaseRequestSuccess(response);
        }

        @Override
        public void onUserCancel() {
            clear();
            if (mOnSmsBillingPurchaseRequestListener != null) mOnSmsBillingPurchaseRequestListener.onUserCancel();
        }

        @Override
        public void onRequestEvent(int systemCode) {
            // Clears even on an event, not just on success, cancel or error, so lifecycle
            // forwarding stops at the first callback of any kind.
            clear();
            if (mOnSmsBillingPurchaseRequestListener != null) mOnSmsBillingPurchaseRequestListener.onRequestEvent(systemCode);
        }

        @Override
        public void onRequestError(int code, String message) {
            clear();
            if (mOnSmsBillingPurchaseRequestListener != null) mOnSmsBillingPurchaseRequestListener.onRequestError(code, message);
        }
    }

    /**
     * The builder is created with userId and priceId up front because the DCB response supplies
     * only the transaction and order ids.
     */
    class DCBRequestWrapper extends MolRequestWrapper implements OnDCBRequestListener {
        private ResultHolder.Builder mResultBuilder;

        public DCBRequestWrapper(String userId, String priceId, MOLSEAPlusListener listener) {
            super(PaymentChannel.DCB, listener);
            mResultBuilder = new ResultHolder.Builder()
                    .userId(userId)
                    .priceId(priceId);
        }

        @Override
        public void onDCBRequestSuccess(DCBResponse response) {
            // Adds the response ids to the pre-seeded builder, so the result holds userId,
            // priceId, transactionId and partnerTransactionId.
            mResultBuilder
                    .transactionId(response.getTransactionId())
                    .partnerTransactionId(response.getOrderId());
            updateSuccess(mResultBuilder.build());
        }

    }

    /**
     * Same pattern as DCBRequestWrapper, reporting PaymentChannel.WebAPISMS.
     */
    class WebAPISMSRequestWrapper extends MolRequestWrapper implements OnWebAPISMSRequestListener {
        private ResultHolder.Builder mResultBuilder;

        public WebAPISMSRequestWrapper(String userId, String priceId, MOLSEAPlusListener listener) {
            super(PaymentChannel.WebAPISMS, listener);
            mResultBuilder = new ResultHolder.Builder()
                    .userId(userId)
                    .priceId(priceId);
        }

        @Override
        public void onWebAPISMSRequestSuccess(WebAPISMSResponse response) {
            mResultBuilder
                    .transactionId(response.getTransactionId())
                    .partnerTransactionId(response.getOrderId());
            updateSuccess(mResultBuilder.build());
        }
    }

    /**
     * Same pattern as DCBRequestWrapper, reporting PaymentChannel.MPAY.
     */
    class MPayRequestWrapper extends MolRequestWrapper implements OnMPayRequestListener {
        private ResultHolder.Builder mResultBuilder;

        public MPayRequestWrapper(String userId, String priceId, MOLSEAPlusListener listener) {
            super(PaymentChannel.MPAY, listener);
            mResultBuilder = new ResultHolder.Builder()
                    .userId(userId)
                    .priceId(priceId);
        }

        @Override
        public void onMPayRequestSuccess(MPayResponse response) {
            mResultBuilder
                    .transactionId(response.getTransactionId())
                    .partnerTransactionId(response.getOrderId());
            updateSuccess(mResultBuilder.build());
        }
    }

    /**
     * Same pattern as DCBRequestWrapper, reporting PaymentChannel.LINEPAY.
     */
    class LINEPayRequestWrapper extends MolRequestWrapper implements OnLINEPayRequestListener {
        private ResultHolder.Builder mResultBuilder;

        public LINEPayRequestWrapper(String userId, String priceId, MOLSEAPlusListener listener) {
            super(PaymentChannel.LINEPAY, listener);
            mResultBuilder = new ResultHolder.Builder()
                    .userId(userId)
                    .priceId(priceId);
        }

        @Override
        public void onLINEPayRequestSuccess(LINEPayResponse response) {
            mResultBuilder
                    .transactionId(response.getTransactionId())
                    .partnerTransactionId(response.getOrderId());
            updateSuccess(mResultBuilder.build());
        }
    }

    /**
     * Same pattern as DCBRequestWrapper, reporting PaymentChannel.TRUEWALLET.
     */
    class TrueWalletRequestWrapper extends MolRequestWrapper implements OnTrueWalletRequestListener {
        private ResultHolder.Builder mResultBuilder;

        public TrueWalletRequestWrapper(String userId, String priceId, MOLSEAPlusListener listener) {
            super(PaymentChannel.TRUEWALLET, listener);
            mResultBuilder = new ResultHolder.Builder()
                    .userId(userId)
                    .priceId(priceId);
        }

        @Override
        public void onTrueWalletRequestSuccess(TrueWalletResponse response) {
            mResultBuilder
                    .transactionId(response.getTransactionId())
                    .partnerTransactionId(response.getOrderId());
            updateSuccess(mResultBuilder.build());
        }
    }
}
