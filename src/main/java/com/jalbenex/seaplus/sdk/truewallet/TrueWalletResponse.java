/*
 * Reads a two-field "response" record through DataHolder, with the order id under "orderid" and
 * the transaction id under "txid". The key layout matches PrepaidCardResponse, but initDataHolder
 * produces TrueWalletResponse instances and no tag yields a child holder.
 */
package com.jalbenex.seaplus.sdk.truewallet;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataHolder;

public class TrueWalletResponse extends DataHolder{

    private static final String ORDER_ID = "orderid";
    private static final String TRANSACTION_ID = "txid";

    private static final String[] KEYS = new String[] {
            ORDER_ID,
            TRANSACTION_ID,
    };

    public TrueWalletResponse() {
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
        return new TrueWalletResponse();
    }

}
