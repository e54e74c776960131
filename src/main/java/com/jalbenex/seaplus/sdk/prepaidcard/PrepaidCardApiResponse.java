/*
 * Holds a prepaid-card result as a flat keyed record. The constructor passes the tag "response"
 * and the twelve keys in KEYS to DataHolder, and each getter returns the String stored under one
 * key through getString, with no conversion. No tag yields a child holder, and initDataHolder
 * supplies fresh instances of this same type.
 */
package com.jalbenex.seaplus.sdk.prepaidcard;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataHolder;

public final class PrepaidCardApiResponse extends DataHolder{

    private static final String ORDER_ID = "orderid";
    private static final String MERCHANT_ID = "merchantid";
    private static final String MREF_ID = "mref_id";
    private static final String GAME_ID = "gameid";
    private static final String CUSTOMER_ID = "cus_id";
    private static final String CHANNEL = "channel";
    private static final String AMOUNT = "amount";
    private static final String CARD_NO = "cardno";
    private static final String SERIAL_NO = "serial_no";
    private static final String PIN_NO = "pin_no";
    private static final String TRANSDATETIME = "transdatetime";
    private static final String SIGNATURE = "signature";

    /**
     * Key list handed to DataHolder: each constant above appears here once, and every getter below
     * reads one of these keys.
     */
    private static final String[] KEYS = new String[] {
            ORDER_ID,
            MERCHANT_ID,
            MREF_ID,
            GAME_ID,
            CUSTOMER_ID,
            CHANNEL,
            AMOUNT,
            CARD_NO,
            SERIAL_NO,
            PIN_NO,
            TRANSDATETIME,
            SIGNATURE,
    };

    public PrepaidCardApiResponse() {
        super("response", KEYS);
    }

    public String getOrderId() {
        return getString(ORDER_ID);
    }

    public String getMerchantId() {
        return getString(MERCHANT_ID);
    }

    public String getGameId() {
        return getString(GAME_ID);
    }

    public String getCustomerId() {
        return getString(CUSTOMER_ID);
    }

    /**
     * getRefId reads the "mref_id" key, not a key spelled like the method name.
     */
    public String getRefId() {
        return getString(MREF_ID);
    }

    public String getChannel() {
        return getString(CHANNEL);
    }

    public String getAmount() {
        return getString(AMOUNT);
    }

    public String getCardNo() {
        return getString(CARD_NO);
    }

    public String getSerialCode() {
        return getString(SERIAL_NO);
    }

    public String getPinCode() {
        return getString(PIN_NO);
    }

    public String getTransactionDate() {
        return getString(TRANSDATETIME);
    }

    public String getSignature() {
        return getString(SIGNATURE);
    }

    @Override
    public IDataHolder getChildHolderByTag(String name) {
        return null;
    }

    @Override
    public DataHolder initDataHolder() {
        return new PrepaidCardApiResponse();
    }

}
