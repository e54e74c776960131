/*
 * Holds four string ids of a transaction result, readable only through getters. Instances are made
 * through the package-private Builder, which copies its current values into a new holder on each
 * build().
 */
package com.jalbenex.seaplus.sdk;

public final class ResultHolder {
    private String mTransactionId;

    private String mPartnerTransactionId;

    private String mUserId;

    private String mPriceId;

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getPartnerTransactionId() {
        return mPartnerTransactionId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPriceId() {
        return mPriceId;
    }

    /**
     * A builder can be reused: later setter calls do not change holders already built, and any id
     * never set stays null in the built result.
     */
    static class Builder {
        private String mTransactionId;
        private String mPartnerTransactionId;
        private String mUserId;
        private String mPriceId;

        /**
         * Each setter returns the builder so calls can be chained.
         */
        public Builder transactionId(String transactionId) {
            this.mTransactionId = transactionId;
            return this;
        }

        public Builder partnerTransactionId(String partnerTransactionId) {
            this.mPartnerTransactionId = partnerTransactionId;
            return this;
        }

        public Builder userId(String userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder priceId(String priceId) {
            this.mPriceId = priceId;
            return this;
        }

        /**
         * Fields are assigned directly because ResultHolder has no setters and this nested class
         * can reach its private fields.
         */
        public ResultHolder build() {
            ResultHolder result = new ResultHolder();
            result.mTransactionId = mTransactionId;
            result.mPartnerTransactionId = mPartnerTransactionId;
            result.mUserId = mUserId;
            result.mPriceId = mPriceId;

            return result;
        }
    }

}
