/*
 * Base for API requests that read "status" and "status_detail" fields from the response table,
 * where success means a status of 200. Its nested builder extends the shared validating builder,
 * creates the concrete request via doBuild, and then copies the validated credentials, language,
 * callback and error handler onto it.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.base.sdk.impl.MolApiRequest;
import com.jalbenex.seaplus.tool.datareader.api.IApiRequest;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;

abstract class BaseUPointApiRequest extends MolApiRequest {

    protected String mServiceId;
    protected String mSecretKey;
    protected String mPartnerTransactionId;

    public BaseUPointApiRequest(Context context, String api) {
        super(context, api);
    }

    @Override
    protected boolean isSuccess(IDataReader dataReader) {
        return getApiStatusCode(dataReader) == 200;
    }

    @Override
    protected int getApiStatusCode(IDataReader dataReader) {
        // A missing, empty or non-numeric status yields 0 because the parse failure is swallowed,
        // so such responses count as failures; "200" gives 200 and success, while "abc" gives 0.
        String status = dataReader.getTableData("status");
        if(!TextUtils.isEmpty(status)){
            try{
                return Integer.parseInt(status);
            }catch (Exception e){
            }
        }
        return 0;
    }

    @Override
    protected String getApiDescription(IDataReader dataReader) {
        return dataReader.getTableData("status_detail");
    }

    protected static abstract class Builder<T extends IApiRequest, G extends Builder> extends BaseBuilder<T, G> {

        private MolApiCallback mMolApiCallback;

        public Builder(Context context) {
            super(context);
        }

        public G callback(MolApiCallback callback) {
            this.mMolApiCallback = callback;
            return (G) this;
        }

        @Override
        protected T onBuild(Context context) {
            T apiRequest = doBuild(context);
            // doBuild must return an instance of this class, or the cast throws
            // ClassCastException.
            BaseUPointApiRequest request = (BaseUPointApiRequest) apiRequest;

            // These values are written straight into the request's protected fields, which the
            // nested builder can reach.
            request.mServiceId = mServiceId;
            request.mSecretKey = mSecretKey;
            request.mPartnerTransactionId = mPartnerTransactionId;
            request.setLanguage(mLanguage);
            request.setMolApiCallback(mMolApiCallback);
            request.setErrorHandler(mErrorHandler);
            return apiRequest;
        }

        protected abstract T doBuild(Context context);
    }
}
