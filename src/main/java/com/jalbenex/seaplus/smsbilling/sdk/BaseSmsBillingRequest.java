/*
 * Base for SMS billing requests that carry a partner id, secret key, user id and partner
 * transaction id. Subclass builders set these through chained calls typed by G. onBuild then
 * validates them, lets doBuild create the concrete request with its own fields, and copies the
 * four shared values onto the result.
 */
package com.jalbenex.seaplus.smsbilling.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.base.sdk.impl.MolRequest;
import com.jalbenex.seaplus.base.sdk.impl.Resources;

public abstract class BaseSmsBillingRequest extends MolRequest {

    protected String mPartnerId;
    protected String mSecretKey;
    protected String mUserId;
    protected String mPartnerTransactionId;

    public BaseSmsBillingRequest(Context context) {
        super(context);
    }

    /**
     * G is the concrete builder type, so setters inherited from here return the subclass builder,
     * and a chain can continue into subclass setters such as priceId.
     */
    public static abstract class Builder<T extends BaseSmsBillingRequest, G extends Builder> extends MolRequest.Builder<T, G> {

        protected String mPartnerId;
        protected String mSecretKey;
        protected String mUserId;
        protected String mPartnerTransactionId;

        public Builder(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        public G partnerId(String val) {
            mPartnerId = val;
            return (G) this;
        }

        @SuppressWarnings("unchecked")
        public G secretKey(String val) {
            mSecretKey = val;
            return (G) this;
        }

        @SuppressWarnings("unchecked")
        public G userId(String val) {
            mUserId = val;
            return (G) this;
        }

        @SuppressWarnings("unchecked")
        public G partnerTransactionId(String val) {
            mPartnerTransactionId = val;
            return (G) this;
        }

        /**
         * Hook that runs after the four shared fields pass. Subclasses add their own checks here,
         * and a false return makes onBuild return null.
         */
        protected boolean onCheck() {
            return true;
        }

        /**
         * Checks run in a fixed order: partner id, secret key, user id, then partner transaction
         * id. The first one that is null or empty throws IllegalArgumentException with its own
         * resource message.
         */
        protected boolean check() {
            getContext();

            if (TextUtils.isEmpty(mPartnerId)) {
                throw new IllegalArgumentException(
                        Resources.getString(53));
            }
            if (TextUtils.isEmpty(mSecretKey)) {
                throw new IllegalArgumentException(
                        Resources.getString(54));
            }
            if (TextUtils.isEmpty(mUserId)) {
                throw new IllegalArgumentException(
                        Resources.getString(56));
            }
            if (TextUtils.isEmpty(mPartnerTransactionId)) {
                throw new IllegalArgumentException(
                        Resources.getString(55));
            }
            if (onCheck()) {
                return true;
            }

            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected T onBuild(Context context) {
            if (!check()) {
                return null;
            }

            // doBuild runs before the shared values are copied, so the subclass cannot read them
            // while building; they are set on the returned object just after.
            T t = doBuild(context);
            t.mPartnerId = mPartnerId;
            t.mSecretKey = mSecretKey;
            t.mUserId = mUserId;
            t.mPartnerTransactionId = mPartnerTransactionId;

            return t;
        }

        protected abstract T doBuild(Context context);

    }

}
