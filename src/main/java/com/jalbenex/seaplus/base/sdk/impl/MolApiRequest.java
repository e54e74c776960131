/*
 * Base for API requests that report through a callback. The builder copies a language and a
 * callback onto the request its subclass creates. request sets the Resources language before
 * sending. onApiResponse then routes the reader's result either to onApiSuccess with the parsed
 * JSON or to onApiError. Subclasses supply onBuild and the success, status and description checks
 * used on an HTTP 200 reply.
 */
package com.jalbenex.seaplus.base.sdk.impl;

import android.content.Context;

import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;
import com.jalbenex.seaplus.tool.datareader.api.IApiRequest;
import com.jalbenex.seaplus.tool.datareader.api.impl.ApiRequest;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class MolApiRequest extends ApiRequest {

    private Language mLanguage;
    private MolApiCallback mMolApiCallback;

    /**
     * G is the concrete builder type, so chained calls keep returning the subclass; the unchecked
     * casts rely on each subclass passing itself as G.
     */
    public static abstract class Builder<G extends MolApiRequest.Builder> extends ApiRequest.Builder {
        private Language mLanguage = null;
        private MolApiCallback mMolApiCallback;

        public Builder(Context context) {
            super(context);
        }

        public G callback(MolApiCallback callback) {
            mMolApiCallback = callback;
            return (G) this;
        }

        public G language(Language language) {
            mLanguage = language;
            return (G) this;
        }

        @Override
        public G setErrorHandler(ErrorHandler errorHandler) {
            return (G) super.setErrorHandler(errorHandler);
        }

        @Override
        protected final IApiRequest onBuild() {
            MolApiRequest apiRequest = onBuild(getContext());
            apiRequest.setLanguage(mLanguage);
            apiRequest.setMolApiCallback(mMolApiCallback);
            return apiRequest;
        }

        protected abstract MolApiRequest onBuild(Context context);
    }

    public MolApiRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    public void request() {
        // Set statically before each send; a null language falls back to EN.
        Resources.setLanguage(mLanguage == null ? Language.EN : mLanguage);
        super.request();
    }

    /**
     * Only drops the callback, so later results are not reported; nothing here cancels the
     * request.
     */
    public final void stopRequest() {
        setMolApiCallback(null);
    }

    protected final void setLanguage(Language language) {
        mLanguage = language;
    }

    public void setMolApiCallback(MolApiCallback molApiCallback) {
        mMolApiCallback = molApiCallback;
    }

    protected void updateSuccess(JSONObject jsonObject) {
        if (mMolApiCallback != null) {
            mMolApiCallback.onApiSuccess(jsonObject);
        }
    }

    /**
     * The text passed on comes from getError with the code and description, not the raw
     * description.
     */
    protected void updateError(int errorCode, String desc) {
        if (mMolApiCallback != null) {
            String error = getError(errorCode, desc);
            mMolApiCallback.onApiError(errorCode, error);
        }
    }

    @Override
    protected void onApiResponse(IDataReader dataReader) {
        // The API-level checks run only on HTTP 200; any other status reports the reader's own
        // error code and text.
        if (dataReader.getReadCode() == HttpURLConnection.HTTP_OK) {
            final boolean isSuccess = isSuccess(dataReader);
            final int apiErrorCode = getApiStatusCode(dataReader);
            final String desc = getApiDescription(dataReader);

            // For example, HTTP 200 with isSuccess false still goes to onApiError with the API
            // status code.
            if (!isSuccess) {
                updateError(apiErrorCode, desc);
            } else {
                String response = dataReader.getResponse();
                Log.d("response = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    updateSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            updateError(dataReader.getErrorCode(), dataReader.getError());
        }
    }
}
