/*
 * Shows a top-up form for one prepaid card type, checks the entered numbers, and sends them as a
 * verify request. Builder.onBuild creates the dialog and injects the language, a pre-filled
 * PrepaidCardVerifyApiRequest.Builder and the caller's callback. onCreateDialog then builds either
 * a serial-and-PIN form for MOLPOINT_CARD or a single-field form for other cards, and attaches the
 * click handler. On a valid click the handler adds the typed values to the shared request builder,
 * shows a progress dialog and fires the request. The inner molApiCallback closes both dialogs and
 * forwards the result to the injected callback.
 */
package com.jalbenex.seaplus.prepaidcard.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.base.sdk.impl.MolDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.datareader.api.IApiRequest;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;
import com.jalbenex.seaplus.tool.dialog.ToolProgressDialog;
import com.jalbenex.seaplus.tool.utils.UiUtils;

import org.json.JSONObject;

final class PrepaidCardVerifyDialog extends MolDialog
{
	/**
	 * Card type fixed at construction; it picks both the layout and the validation branch.
	 */
	private PrepaidCard mPrepaidCard;
	private Language mLanguage;
	/**
	 * Request builder pre-filled by Builder.onBuild; each top-up click adds the typed values and
	 * sends it, so it must be set before the dialog is shown.
	 */
	private PrepaidCardVerifyApiRequest.Builder mBuilder;
	/**
	 * Outer listener; it may be null, and then results are dropped after the dialogs close.
	 */
	private MolApiCallback mMolApiCallback;
	/**
	 * Kept in a field so molApiCallback can dismiss the progress dialog the click handler opened.
	 */
	private ToolProgressDialog mProgressDialog;
	
	/**
	 * Only one of the two input sets is created, depending on the card type, so the other fields
	 * stay null.
	 */
	private EditText mSerialNoEditText;
	private EditText mPinNoEditText;
	
	private EditText mCardNoEdittext;
	
	private Button mTopUpBtn;
	
	
	/**
	 * Private, so instances come only from Builder.onBuild, which sets the remaining fields after
	 * construction.
	 */
	private PrepaidCardVerifyDialog(Context context, PrepaidCard prepaidCard)
	{
		super(context);
		mPrepaidCard = prepaidCard;
	}
	
	@Override
	protected void onCreateDialog() 
	{
		
		// Falls back to Language.EN when the builder injected no language.
		setLanguage(( mLanguage == null) ? Language.EN : mLanguage);
		// MOLPOINT_CARD gets separate serial and PIN fields; every other card gets a single number
		// field.
		if(mPrepaidCard.equals(PrepaidCard.MOLPOINT_CARD)) 	
		{
			setContentView(initSerialPinLayout(context)); 
		} else {
			setContentView(initCardNoLayout(context));
		}

		// Both layout methods assign mTopUpBtn, so the listener can only be attached after
		// setContentView has built one of them.
		mTopUpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final Context context = v.getContext();
				String strSerialNo = null;
				String strPinNo = null;
				
				// These three cards use the single field. The empty check raises alert string 29,
				// and a wrong length raises alert string 30.
				if(mPrepaidCard.equals(PrepaidCard.ONETWOCALL_CARD)|| mPrepaidCard.equals(PrepaidCard.DTACHAPPY_CARD) || mPrepaidCard.equals(PrepaidCard.TRUEMONEY_CARD))
				{
					strPinNo = mCardNoEdittext.getText().toString();
					
					if (TextUtils.isEmpty(strPinNo)) {
						ToolAlertDialog.alert(context, Resources.getString(29));
						return;
					}
					int pinLen = strPinNo.length();
					
					if(mPrepaidCard.equals(PrepaidCard.ONETWOCALL_CARD))
					{
						// ONETWOCALL_CARD accepts two lengths. For example, 13 or 16 characters
						// pass, while 15 is rejected.
						if(pinLen != 13 && pinLen != 16) {
							ToolAlertDialog.alert(context, Resources.getString(30));
							return;
						}
						
					} else if(mPrepaidCard.equals(PrepaidCard.TRUEMONEY_CARD)) //TrueMoney 14 digit
					{
						if(pinLen != 14) {
							ToolAlertDialog.alert(context, Resources.getString(30));
							return;
						}
					} else if(mPrepaidCard.equals(PrepaidCard.DTACHAPPY_CARD)) //Dtac.. 16 digit
					{
						if(pinLen != 16) {
							ToolAlertDialog.alert(context, Resources.getString(30));
							return;
						}
					}
					
					// The same single field is sent as the card number for ONETWOCALL_CARD and as
					// the PIN for the other two cards.
					if(mPrepaidCard.equals(PrepaidCard.ONETWOCALL_CARD)) {
						mBuilder.cardNo(strPinNo);
					} else {
						mBuilder.pinNo(strPinNo);
					}
						
				} else {
					// In the serial-and-PIN branch, both fields must be non-empty. Length rules
					// apply only to MOLPOINT_CARD.
					strSerialNo = mSerialNoEditText.getText().toString();
					strPinNo 	= mPinNoEditText.getText().toString();
					
		        	// Validate Serial No
					if (TextUtils.isEmpty(strSerialNo)) {
						ToolAlertDialog.alert(context, Resources.getString(28));
						return;
					}
		        	// Validate Pin No
					if (TextUtils.isEmpty(strPinNo)) {
						ToolAlertDialog.alert(context, Resources.getString(29));
						return;
					}
					int serialLen = strSerialNo.length();
					int pinLen = strPinNo.length();
					boolean isValidSerial = false;
					boolean isValidPin = false;
					
					// MOLPoint Serial 10 digit
					// MOLPoint PIN 14 digit
					if(mPrepaidCard.equals(PrepaidCard.MOLPOINT_CARD))
					{
						// Exactly 10 characters are needed for the serial and 14 for the PIN. The
						// serial is checked first, so a 9-character serial shows string 31 even
						// when the PIN is also wrong.
						isValidSerial = (serialLen == 10);
						isValidPin = (pinLen == 14);

						if (!isValidSerial) {
							ToolAlertDialog.alert(context, Resources.getString(31));
							return;
						}
						if (!isValidPin) {
							ToolAlertDialog.alert(context, Resources.getString(30));
							return;
						}
					}
					mBuilder.serialNo(strSerialNo)
							.pinNo(strPinNo);
				}
				// The inner molApiCallback is passed, not the outer one, so the progress dialog
				// and this dialog are closed before the result is forwarded.
				mBuilder.forCard(mPrepaidCard)
        				.callback(molApiCallback);
				// The progress dialog is assigned before the request is sent, so the callback
				// finds it when it dismisses it.
				mProgressDialog = ToolProgressDialog.show(context, 
								  Resources.getString(5), 
								  Resources.getString(6));
		    	((IApiRequest)mBuilder.build()).request();
			}
		});
	
	}
	
	// Single card number field for the non-MOLPoint cards
	private View initCardNoLayout(Context context)
	{
		// 5 dp is converted to pixels and truncated to int, then reused for padding and margins.
		final int padding = (int) UiUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 5);
		
		LinearLayout listLayout 	= new LinearLayout(context);
		mCardNoEdittext 		= new EditText(context);
		mTopUpBtn 					= new Button(context);
		
		
		// Prepare layouts
		
		listLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		listLayout.setPadding(padding, padding, padding, padding );
		
		// Pin No
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mCardNoEdittext.setLayoutParams(layoutParams);
		mCardNoEdittext.setTextColor(Color.BLACK);
		mCardNoEdittext.setHintTextColor(Color.GRAY);
		mCardNoEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mCardNoEdittext.setHint(Resources.getString(21));
		mCardNoEdittext.setSingleLine(true);
		// A numeric keyboard with the decimal flag; the value is still read and sent as plain
		// text.
		mCardNoEdittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mCardNoEdittext.setPadding(padding, padding, padding, padding );
		

		// Button
		layoutParams =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin separates the button from the field above it by the same padding.
		layoutParams.topMargin = padding;
		mTopUpBtn.setLayoutParams(layoutParams);
		mTopUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTopUpBtn.setText(Resources.getString(22));
		

		// Build Layout
		listLayout.addView(mCardNoEdittext);
		listLayout.addView(mTopUpBtn);
		
		
		// Output
		return listLayout;
	}
	
	// MOLPoint Serial & PIN
	private View initSerialPinLayout(Context context)
	{
		final int padding = (int) UiUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 5);
		
		LinearLayout listLayout 	= new LinearLayout(context);
		mSerialNoEditText 		= new EditText(context);
		mPinNoEditText 			= new EditText(context);
		mTopUpBtn 				= new Button(context);
		
		
		// Prepare layouts
		
		listLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		listLayout.setPadding(padding, padding, padding, padding );
		
		// Serial No
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSerialNoEditText.setLayoutParams(layoutParams);
		mSerialNoEditText.setTextColor(Color.BLACK);
		mSerialNoEditText.setHintTextColor(Color.GRAY);
		mSerialNoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mSerialNoEditText.setHint(Resources.getString(20));
		mSerialNoEditText.setSingleLine(true);
		mSerialNoEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mSerialNoEditText.setPadding(padding, padding, padding, padding );
		
		// Pin No
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin spaces the PIN field below the serial field.
		layoutParams.topMargin = padding;
		mPinNoEditText.setLayoutParams(layoutParams);
		mPinNoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mPinNoEditText.setTextColor(Color.BLACK);
		mPinNoEditText.setHintTextColor(Color.GRAY);
		mPinNoEditText.setHint(Resources.getString(21));
		mPinNoEditText.setSingleLine(true);
		mPinNoEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mPinNoEditText.setPadding(padding, padding, padding, padding );
		

		// Button
		layoutParams =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = padding;
		mTopUpBtn.setLayoutParams(layoutParams);
		mTopUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTopUpBtn.setText(Resources.getString(22));
		

		// Build Layout
		listLayout.addView(mSerialNoEditText);
		listLayout.addView(mPinNoEditText);
		listLayout.addView(mTopUpBtn);
		
		
		// Output
		return listLayout;
	}
	
	/**
	 * Each outcome dismisses the progress dialog, then this dialog, and only then notifies the
	 * outer callback if one was set.
	 */
	private MolApiCallback molApiCallback = new MolApiCallback() {
		
		@Override
		public void onApiSuccess(JSONObject data) {
			mProgressDialog.dismiss();
			dismiss();
			if(mMolApiCallback != null) {
				mMolApiCallback.onApiSuccess(data);
			}
		}
		
		@Override
		public void onApiError(int errorCode, String errorMsg) {
			mProgressDialog.dismiss();
			dismiss();
			if(mMolApiCallback != null) {
				mMolApiCallback.onApiError(errorCode, errorMsg);
			}
		}
	};
	
	/**
	 * Collects the shared settings inherited from the package Builder and turns them into a dialog
	 * with its own request builder.
	 */
	public final static class Builder extends com.jalbenex.seaplus.prepaidcard.sdk.Builder<PrepaidCardVerifyDialog, Builder>
	{
		
		public Builder(Context context) {
			this(context, null);
		}
		
		public Builder(Context context, PrepaidCard prepaidCard) {
			super(context);
			// The card may be null through the one-argument constructor and set later with
			// forCard.
			forCard(prepaidCard);
		}
		
		@Override
		protected PrepaidCardVerifyDialog onBuild() {
			// Copies every collected setting into a new request builder; the card number, serial
			// and PIN are added later on click.
			PrepaidCardVerifyApiRequest.Builder builder = new PrepaidCardVerifyApiRequest.Builder(mContext)
									  .merchantId(mMerchantId)
									  .gameId(mGameId)
									  .customerId(mCustomerId)
									  .forCard(mPrepaidCard)
									  .secretKey(mSecretKey)
									  .forCard(mPrepaidCard)
									  .refId(mRefId)
									  .backUrl(mBackUrl)
									  .language(mLanguage)
									  .setErrorHandler(mErrorHandler);
			// The fields are injected after construction, before onCreateDialog reads mLanguage
			// and mBuilder.
			PrepaidCardVerifyDialog dialog = new PrepaidCardVerifyDialog(mContext, mPrepaidCard);
			dialog.mLanguage = mLanguage;
			dialog.mBuilder = builder;
			dialog.mMolApiCallback = mMolApiCallback;
			return dialog;
		}
		
	}
}
