/*
 * Asks a payment gateway for the result of one order and decides whether that result counts as
 * success. A Builder collects a service id, secret key and order id, and refuses to build if any
 * of them is empty. onInitialRequest signs the order with an MD5 digest and returns a JSON reader
 * over an HTTP GET. The reply's status field is parsed by getApiStatusCode, and isSuccess accepts
 * 200, 601 or 602.
 */
package com.jalbenex.seaplus.webview.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.base.sdk.MD5Factory;
import com.jalbenex.seaplus.base.sdk.impl.MolApiRequest;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.internet.httpurlconnection.HttpURLGetConnection;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.JSONDataReader;
import com.jalbenex.seaplus.tool.utils.HttpUtils;

import java.util.Hashtable;

class WebViewResultInquiryApiRequest extends MolApiRequest {

    private static final String TAG = "com.jalbenex.seaplus.webview.sdk.WebViewResultInquiryApiRequest";

    private static final int CODE_PROCESS_SUCCESS_A = 601;
    private static final int CODE_PROCESS_SUCCESS_B = 602;

    private String mServiceId;
    private String mSecretKey;
    private String mOrderId;

    protected WebViewResultInquiryApiRequest(Context context) {
        super(context, TAG);
    }

    @Override
    protected IDataReader onInitialRequest(Context context) {
        // The digest covers order id, service id and secret key joined in that order. The secret
        // key is not put into the query itself, only into this digest.
        String checksum = MD5Factory.md5(mOrderId + mServiceId + mSecretKey);

        Hashtable<String, String> params = new Hashtable<>();
        params.put("orderid", mOrderId);
        params.put("sid", mServiceId);
        params.put("sig", checksum);

        // The string that HttpUtils.getParam builds from params is appended directly after the
        // inquiry path.
        String url = String.format("%s/inquiry%s"
                , "https://payment-gateway.example"
                , HttpUtils.getParam(params, false, true));
        Log.d("api = " + url);

        HttpURLGetConnection connection = new HttpURLGetConnection(getContext(), url);
        DataReaderOption option = new DataReaderOption(connection);
        return new JSONDataReader<>(option);
    }

    @Override
    protected boolean isSuccess(IDataReader dataReader) {
        int code = getApiStatusCode(dataReader);
        // Any other code counts as failure, including the 0 returned for an absent or unparsable
        // status.
        switch (code) {
            case 200:
            case CODE_PROCESS_SUCCESS_A:
            case CODE_PROCESS_SUCCESS_B:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected int getApiStatusCode(IDataReader dataReader) {
        int status = 0;
        String dataStatus = dataReader.getTableData("status");

        // An empty or non-numeric status such as "abc" leaves status at 0. A status of "601"
        // parses to 601, which isSuccess accepts.
        if (TextUtils.isEmpty(dataStatus) == false) {
            try {
                status = Integer.parseInt(dataStatus);
            } catch (Exception e) {
                // Do Nothing
            }
        }
        return status;
    }

    @Override
    protected String getApiDescription(IDataReader dataReader) {
        return dataReader.getTableData("detail");
    }

    /**
     * G is the concrete builder type, so each setter returns it and chained calls on a subclass
     * builder keep that subclass's methods.
     */
    protected static class Builder<T extends WebViewResultInquiryApiRequest, G extends Builder>
            extends MolApiRequest.Builder<G> {

        private String mServiceId;
        private String mSecretKey;
        private String mOrderId;

        public Builder(Context context) {
            super(context);
        }

        public G serviceId(String serviceId) {
            mServiceId = serviceId;
            return (G) this;
        }

        public G secretKey(String secretKey) {
            mSecretKey = secretKey;
            return (G) this;
        }

        public G orderId(String orderId) {
            mOrderId = orderId;
            return (G) this;
        }

        /**
         * The fields are checked in the order service id, secret key, order id, so only the first
         * empty one is reported. After that onCheck decides, and a false result makes onBuild
         * return null instead of throwing.
         */
        private boolean check() {
            boolean flag;

            if (TextUtils.isEmpty(mServiceId)) {
                throw new IllegalArgumentException(
                        Resources.getString(78));
            }

            if (TextUtils.isEmpty(mSecretKey)) {
                throw new IllegalArgumentException(
                        Resources.getString(79));
            }

            if (TextUtils.isEmpty(mOrderId)) {
                throw new IllegalArgumentException(
                        Resources.getString(80));
            }
            flag = onCheck();
            return flag;
        }

        /**
         * Subclasses override this hook to add their own validation; the base version accepts
         * everything.
         */
        protected boolean onCheck() {
            return true;
        }

        /**
         * Subclasses override this to create their own request type, which onBuild then fills in.
         */
        protected WebViewResultInquiryApiRequest doBuild(Context context) {
            return new WebViewResultInquiryApiRequest(context);
        }

        @Override
        protected T onBuild(Context context) {
            if (!check()) {
                return null;
            }
            // The request is created with the builder's context, not the context argument. Its
            // private fields are then set directly, which the nested class is allowed to do.
            WebViewResultInquiryApiRequest request = doBuild(getContext());
            request.mServiceId = mServiceId;
            request.mSecretKey = mSecretKey;
            request.mOrderId = mOrderId;
            return (T) request;
        }
    }
}
