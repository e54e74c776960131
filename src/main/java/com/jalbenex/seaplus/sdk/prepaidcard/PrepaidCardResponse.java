/*
 * Reads a two-field "response" record through DataHolder, with the order id under "orderid" and
 * the transaction id under "txid", each returned as a String. No tag yields a child holder, and
 * initDataHolder makes a fresh PrepaidCardResponse.
 */
package com.jalbenex.seaplus.sdk.prepaidcard;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataHolder;

public class PrepaidCardResponse extends DataHolder{

    private static final String ORDER_ID = "orderid";
    private static final String TRANSACTION_ID = "txid";

    private static final String[] KEYS = new String[] {
            ORDER_ID,
            TRANSACTION_ID,
    };

    public PrepaidCardResponse() {
        super("response", KEYS);
    }

    public String getOrderId() {
        return getString(ORDER_ID);
    }

    public String getTransactionId() {
        return getString(TRANSACTION_ID);
    }

    @Override
    public IDataHolder getChildHolderByTag(String name) {
        return null;
    }

    @Override
    public DataHolder initDataHolder() {
        return new PrepaidCardResponse();
    }

}
