/*
 * Specializes the web-view request for a single payment channel: the builder fixes the channel
 * from a static field and creates the request through the private constructor, so instances come
 * only from the builder.
 */
package com.jalbenex.seaplus.truewallet.sdk;

import android.content.Context;

import com.jalbenex.seaplus.webview.sdk.WebViewRequest;

public final class TrueWalletRequest extends WebViewRequest {

    private TrueWalletRequest(Context context) {
        super(context);
    }

    @Override
    public TrueWalletRequest onRequest(Context context) {
        // Narrows the return type; the cast throws ClassCastException if the superclass returns an
        // object of another type.
        return (TrueWalletRequest) super.onRequest(context);
    }

    public static final class Builder extends WebViewRequest.Builder<TrueWalletRequest, TrueWalletRequest.Builder> {

        public Builder(Context context) {
            super(context, TrueWallet.channel);
        }

        @Override
        protected TrueWalletRequest doBuild(Context context) {
            return new TrueWalletRequest(context);
        }
    }

}
