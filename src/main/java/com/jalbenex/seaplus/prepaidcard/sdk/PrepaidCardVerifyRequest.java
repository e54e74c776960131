/*
 * Public entry point for verifying a prepaid card through a two-step UI. Builder forwards the
 * merchant, game, customer, key, reference and back-URL values into a
 * PrepaidCardVerifyDialog.Builder, and check() rejects any that are empty before a request is
 * made. onRequest shows a picker of four cards when no card is set, stores the chosen card and
 * calls request() again. Once a card is set, it builds and shows the verify dialog. The dialog's
 * results flow through mMolApiCallback into updateSuccess or updateError, and cancelling either
 * dialog reports a user cancel.
 */
package com.jalbenex.seaplus.prepaidcard.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalbenex.seaplus.base.sdk.IMolRequest;
import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.base.sdk.impl.MolRequest;
import com.jalbenex.seaplus.base.sdk.impl.MolSelectorDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PrepaidCardVerifyRequest extends MolRequest {
	private PrepaidCard mPrepaidCard;
	/**
	 * Shared with Builder and reused on every onRequest; it holds the merchant and other settings
	 * that check() validated.
	 */
	private PrepaidCardVerifyDialog.Builder mPrepaidCardDalogBuilder;
	
	/**
	 * Bridges the dialog's API results into the MolRequest update flow, whose onUpdate hooks below
	 * show alerts.
	 */
	private MolApiCallback mMolApiCallback = new MolApiCallback() {
		
		@Override
		public void onApiSuccess(JSONObject data) {
			updateSuccess(data);
		}
		
		@Override
		public void onApiError(int errorCode, String errorMsg) {
			updateError(errorCode, errorMsg);			
		}
	};
	
	/**
	 * Attached to both the card picker and the verify dialog, so backing out of either counts as a
	 * user cancel.
	 */
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			updateUserCancel();
		}
	};

	public PrepaidCardVerifyRequest(Context context) {
		super(context);
	}

	public PrepaidCardVerifyRequest onRequest(Context context)
	{
		if(mPrepaidCard == null )
		{
			// The order of these four entries must match the switch positions 0 to 3 below.
			ArrayList<String> list = new ArrayList<String>();
			list.add(PrepaidCard.ONETWOCALL_CARD.getCardParam());
			list.add(PrepaidCard.DTACHAPPY_CARD.getCardParam());
			list.add(PrepaidCard.TRUEMONEY_CARD.getCardParam());
			list.add(PrepaidCard.MOLPOINT_CARD.getCardParam());
			
			MolSelectorDialog dialog = new MolSelectorDialog(getContext(), list, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						mPrepaidCard = PrepaidCard.ONETWOCALL_CARD;
						break;
					case 1:
						mPrepaidCard = PrepaidCard.DTACHAPPY_CARD;
						break;
					case 2:
						mPrepaidCard = PrepaidCard.TRUEMONEY_CARD;
						break;
					case 3:
						mPrepaidCard = PrepaidCard.MOLPOINT_CARD;
						break;
					}
					// Runs the request again now that mPrepaidCard holds the selected card.
					request();
				}
			});
			dialog.setLanguage(getLanguage());
			dialog.setOnCancelListener(mOnCancelListener);
			dialog.show();
		} else {
			
			// The same dialog builder is reused, and the current card, callback and language are
			// refreshed before each build.
			PrepaidCardVerifyDialog dialog = mPrepaidCardDalogBuilder.forCard(mPrepaidCard)
					.callback(mMolApiCallback)
					.language(getLanguage())
					.build();
			dialog.setOnCancelListener(mOnCancelListener);
			dialog.show();
					
		}
		return this;
	}
	
	@Override
	protected void onUpdateSuccess(JSONObject result)
	{
		// On success, only alert string 9 is shown; the result data is not displayed here.
		ToolAlertDialog.alert(getContext(), Resources.getString(9));
	}
	
	@Override
	protected void onUpdateError(int errorCode, String errorMsg) {
		ToolAlertDialog.alert(getContext(), getError(errorCode, errorMsg));
	}
	
	public final static class Builder extends MolRequest.Builder<PrepaidCardVerifyRequest, Builder> 
    {
		private PrepaidCard mPrepaidCard;
		private PrepaidCardVerifyDialog.Builder mPrepaidCardDalogBuilder;

        public Builder(Context context) {
            super(context);
            // Every setter below writes into this dialog builder, which is the only place check()
            // reads from.
            mPrepaidCardDalogBuilder = new PrepaidCardVerifyDialog.Builder(context);
        }
        
		public Builder merchantId(String merchantId) {
			mPrepaidCardDalogBuilder.merchantId(merchantId);
			return this;
		}
		
		public Builder gameId(String gameId) {
			mPrepaidCardDalogBuilder.gameId(gameId);
			return this;
		}
		
		public Builder customerId(String customerId) {
			mPrepaidCardDalogBuilder.customerId(customerId);
			return this;
		}
		
		public Builder secretKey(String secretKey) {
			mPrepaidCardDalogBuilder.secretKey(secretKey);
			return this;
		}
		
		/**
		 * The card is stored here for the request and also in the dialog builder for the dialog.
		 */
		public Builder forCard(final PrepaidCard prepaidCard) {
			mPrepaidCard = prepaidCard;
			mPrepaidCardDalogBuilder.forCard(prepaidCard);
			return this;
		}
		
		public Builder refId(String refId) {
			mPrepaidCardDalogBuilder.refId(refId);
			return this;
		}
		
		public Builder backUrl(String backUrl) {
			mPrepaidCardDalogBuilder.backUrl(backUrl);
			return this;
		}
		
		@Override
		public Builder setOnRequestListener(IMolRequest.OnRequestListener listener) {
			return super.setOnRequestListener(listener);
		}
		
		@Override
		public Builder setErrorHandler(ErrorHandler errorHandler) {
			return super.setErrorHandler(errorHandler);
		}
		
		/**
		 * Fields are tested in a fixed order, and the first empty one throws. For example, with
		 * both merchant id and secret key empty, only string 43 is raised. Otherwise it returns
		 * true.
		 */
		protected boolean check() {
			Context context = getContext();
			if (TextUtils.isEmpty(mPrepaidCardDalogBuilder.mMerchantId)) {
          		throw new IllegalArgumentException(Resources.getString(43));
			} else if(TextUtils.isEmpty(mPrepaidCardDalogBuilder.mSecretKey)) {
         		throw new IllegalArgumentException(Resources.getString(44));
			} else if(TextUtils.isEmpty(mPrepaidCardDalogBuilder.mGameId)) {
         		throw new IllegalArgumentException(Resources.getString(45));
			} else if(TextUtils.isEmpty(mPrepaidCardDalogBuilder.mCustomerId)) {
         		throw new IllegalArgumentException(Resources.getString(46));
			} else if (TextUtils.isEmpty(mPrepaidCardDalogBuilder.mRefId)) {
         		throw new IllegalArgumentException(Resources.getString(48));
			} else if (TextUtils.isEmpty(mPrepaidCardDalogBuilder.mBackUrl)) {
				throw new IllegalArgumentException(Resources.getString(49));
			}
			
			return true;
		}
		
		@Override
		protected PrepaidCardVerifyRequest onBuild(Context context) {
			// The new request gets the same dialog builder instance rather than a copy of its
			// settings.
			if (check()) {
				PrepaidCardVerifyRequest request = new PrepaidCardVerifyRequest(context);
				request.mPrepaidCard = mPrepaidCard;
				request.mPrepaidCardDalogBuilder = mPrepaidCardDalogBuilder;
				return request;
			} 
			return null;
		}
	}
	
}
