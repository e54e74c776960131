/*
 * Runs a prepaid card payment through the web-view request flow. If no card was given to the
 * builder, onRequest loads the ordered card list and shows a selector dialog of channel names.
 * When the user picks one, the card is stored and the parent's request() is called again. With a
 * card already set, onRequest switches to that card's channel and hands off to the parent.
 * Cancelling the dialog reports a user cancel.
 */
package com.jalbenex.seaplus.prepaidcard.sdk2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.jalbenex.seaplus.base.sdk.impl.MolSelectorDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.config.OrderCashcard;
import com.jalbenex.seaplus.tool.utils.HttpUtils;
import com.jalbenex.seaplus.webview.sdk.Channel;
import com.jalbenex.seaplus.webview.sdk.WebViewRequest;

import java.util.ArrayList;
import java.util.List;

public class PrepaidCardRequest extends WebViewRequest {
    /**
     * Every builder starts with this fixed cash-card channel. onRequest replaces it with the
     * chosen card's channel before the parent handles the request.
     */
    private static final Channel FAKE_CHANNEL = Channel.createCashCardChannel("fake", "fake");
    private List<PrepaidCard> CARD_LIST;

    private PrepaidCard mPrepaidCard;

    public static final class Builder extends WebViewRequest.Builder<PrepaidCardRequest, Builder> {
        private PrepaidCard mPrepaidCard;

        public Builder(Context context) {
            super(context, FAKE_CHANNEL);
        }

        public Builder forCard(PrepaidCard prepaidCard) {
            this.mPrepaidCard = prepaidCard;
            return this;
        }

        @Override
        protected PrepaidCardRequest doBuild(Context context) {
            PrepaidCardRequest request = new PrepaidCardRequest(context);
            request.mPrepaidCard = mPrepaidCard;
            return request;
        }
    }

    private PrepaidCardRequest(Context context) {
        super(context);
    }

    @Override
    public PrepaidCardRequest onRequest(final Context context) {
        // The list is reloaded on each call, so dialog positions match the list that produced the
        // names shown.
        CARD_LIST = new OrderCashcard().getCashcardOrder();
        if (mPrepaidCard == null) {
            // No card chosen yet: let the user pick one, then request again
            ArrayList<String> nameList = new ArrayList<>();
            for (PrepaidCard str : CARD_LIST) {
                nameList.add(str.getChannel().getChannel());
            }

            MolSelectorDialog dialog = new MolSelectorDialog(getContext(), nameList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position maps straight to CARD_LIST because the names were added in list
                    // order.
                    mPrepaidCard = CARD_LIST.get(position);
                    PrepaidCardRequest.super.request();
                }
            });

            dialog.setLanguage(getLanguage());

            dialog.setOnCancelListener(mOnCancelListener);

            // This check runs after the dialog is built but before it is shown. With no
            // connection, an error is reported and no dialog appears.
            if (!HttpUtils.isHasNetworkConnection(context)) {
                updateError(16776960, Resources.getString(10));
                return this;
            }

            dialog.show();

        } else {
            setChannel(mPrepaidCard.getChannel());
            // This cast relies on the parent's onRequest returning a PrepaidCardRequest.
            return (PrepaidCardRequest) super.onRequest(context);
        }
        return this;
    }

    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            updateUserCancel();
        }
    };
}
