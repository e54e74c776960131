/*
 * Specialises the web-view payment flow for a single channel: the builder passes WebAPISMS.channel
 * to the shared WebViewRequest builder and supplies only the concrete instance. onRequest narrows
 * the inherited return type so chained calls keep this type.
 */
package com.jalbenex.seaplus.webapisms.sdk;

import android.content.Context;

import com.jalbenex.seaplus.webview.sdk.WebViewRequest;

public final class WebAPISMSRequest extends WebViewRequest {

    private WebAPISMSRequest(Context context) {
        super(context);
    }

    @Override
    public WebAPISMSRequest onRequest(Context context) {
        return (WebAPISMSRequest) super.onRequest(context);
    }

    public static final class Builder extends WebViewRequest.Builder<WebAPISMSRequest, WebAPISMSRequest.Builder> {

        public Builder(Context context) {
            super(context, WebAPISMS.channel);
        }

        @Override
        protected WebAPISMSRequest doBuild(Context context) {
            return new WebAPISMSRequest(context);
        }

    }

}
