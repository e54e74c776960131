/*
 * Runs the full SMS billing flow. It first gets a mobile number, asking through a dialog when none
 * was given. It then requests an SMS code, shows that code and the shortcode in a confirm dialog,
 * and sends the SMS through SmsManager. A broadcast receiver listens for the send result, and
 * after a successful send it polls the inquiry API under a waiting dialog until success, error or
 * timeout. State shared across these steps includes the two API builders set up by
 * Builder.onBuild, the latest request of each kind, the waiting presenter and the receiver. The
 * receiver is registered when the code arrives and unregistered on the send result, on error, or
 * in stopRequest.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.base.sdk.IMolRequest;
import com.jalbenex.seaplus.base.sdk.IMolWaitingDialog;
import com.jalbenex.seaplus.base.sdk.impl.BaseMolWaitingDialogPresenter;
import com.jalbenex.seaplus.base.sdk.impl.MolApiCallback;
import com.jalbenex.seaplus.base.sdk.impl.MolRequest;
import com.jalbenex.seaplus.base.sdk.impl.MolWaitingDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;

import org.json.JSONObject;

public final class UPointRequest extends MolRequest {

	/**
	 * The same action string is used for the receiver's filter and the sent PendingIntent, so the
	 * two must match for the send result to arrive.
	 */
	private static final String FILTER = "com.jalbenex.easy2pay.upoint.sdk.SMS_SENT";

	/**
	 * The builder is kept and reused. Each call to onRequest builds a fresh request from it and
	 * stores only the latest.
	 */
	private UPointGetSmsCodeApiRequest.Builder mUPointGetSmsCodeApiBuilder;
	private UPointGetSmsCodeApiRequest mUPointGetSmsCodeApiRequest;

	private UPointResultInquiryApiRequest.Builder mUPointResultInquiryApiBuilder;
	private UPointResultInquiryApiRequest mUPointResultInquiryApiRequest;
	private UPointWaitingDialogPresenter mUPointWaitingDialogPresenter;

	private String mMsisdn;
	/**
	 * Passed to the waiting presenter as its maximum waiting time. The builder's default is 30 *
	 * 1000, that is 30000.
	 */
	private long mWaitingTime;
	private SMSSendResultReceiver mSmsSendResultReceiver;
	private MolApiCallback mMolApiCallback = new MolApiCallback() {

		@Override
		public void onApiSuccess(JSONObject jsonObject) {
			hideProgress();

			final String smsCode = jsonObject.optString("sms_code");
			final String shortcode = jsonObject.optString("shortcode");
			// The receiver is registered before the confirm dialog appears, so it is already
			// listening when sendSMS hands the PendingIntent to SmsManager.
			mSmsSendResultReceiver = new SMSSendResultReceiver();
			getContext().registerReceiver(mSmsSendResultReceiver, new IntentFilter(FILTER));

			String[] buttons = new String[] { Resources.getString(69), Resources.getString(70) };
			String message = Resources.getString(68);
			// The "XXX" and "YYY" placeholders in the resource text are replaced with the code and
			// the shortcode.
			message = message.replaceAll("XXX", smsCode);
			message = message.replaceAll("YYY", shortcode);

			ToolAlertDialog.show(getContext(), message, buttons, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button sends the SMS. The negative button and any other
					// value count as a user cancel.
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						sendSMS(shortcode, smsCode);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						updateUserCancel();
						break;
					}
				}
			});
		}

		@Override
		public void onApiError(int errorCode, String errorMessage) {
			// This closes the progress shown in onRequest before the error is reported.
			hideProgress();
			updateError(errorCode, errorMessage);
		}
	};

	public UPointRequest(Context context) {
		super(context);
	}

	/**
	 * The null check and reset let this run from onReceive, onUpdateError and stopRequest without
	 * unregistering twice. Android's unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	private void unRegisterSmsSendResultReceiver() {
		if (mSmsSendResultReceiver != null) {
			getContext().unregisterReceiver(mSmsSendResultReceiver);
			mSmsSendResultReceiver = null;
		}
	}

	@Override
	public UPointRequest onRequest(Context context) {

		// With no number yet, the dialog collects one. The listener stores it and calls request()
		// again, and the number is now set. Cancelling the dialog is reported as a user cancel.
		if (TextUtils.isEmpty(mMsisdn)) {
			UPointGetMsisdnDialog dialog = new UPointGetMsisdnDialog(getContext());
			dialog.setLanguage(getLanguage());
			dialog.setOnSetMsisdnListener(new UPointGetMsisdnDialog.OnSetMsisdnListener() {

				@Override
				public void onSetMsisdn(String msisdn) {
					mMsisdn = msisdn;
					request();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					updateUserCancel();
				}
			});
			dialog.show();
			return this;
		}

		// Setting the number here overrides the value given in onBuild, so a number entered in the
		// dialog reaches the API request.
		mUPointGetSmsCodeApiBuilder.msisdn(mMsisdn).callback(mMolApiCallback);
		showProgress();

		mUPointGetSmsCodeApiRequest = mUPointGetSmsCodeApiBuilder.build();
		mUPointGetSmsCodeApiRequest.request();

		return this;
	}

	/**
	 * Each step is guarded, so this can be called at any point in the flow, including before the
	 * receiver, presenter or either request exists.
	 */
	public void stopRequest() {
		unRegisterSmsSendResultReceiver();

		if (mUPointWaitingDialogPresenter != null) {
			mUPointWaitingDialogPresenter.stopWaiting();
		}

		if (mUPointGetSmsCodeApiRequest != null) {
			mUPointGetSmsCodeApiRequest.stopRequest();
		}
		if (mUPointResultInquiryApiRequest != null) {
			mUPointResultInquiryApiRequest.stopRequest();
		}
	}

	/**
	 * The presenter's constructor shows the dialog and attaches itself as the inquiry callback. It
	 * is created before the SMS is sent because onSendSMSSuccess uses it without a null check.
	 */
	private void startWaitingDialog() {
		MolWaitingDialog dialog = new MolWaitingDialog(getContext());
		mUPointWaitingDialogPresenter = new UPointWaitingDialogPresenter(dialog);
		dialog.setMolDialogPresenter(mUPointWaitingDialogPresenter);
	}

	private void sendSMS(String shortcode, String smsCode) {
		Log.d("send SMS");
		startWaitingDialog();
		SmsManager smsManager = SmsManager.getDefault();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every send. No
		// delivery intent is given, so only the sent status is reported.
		PendingIntent sentIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(FILTER),
				PendingIntent.FLAG_UPDATE_CURRENT);
		smsManager.sendTextMessage(shortcode, null, smsCode, sentIntent, null);
	}

	@Override
	protected void onUpdateSuccess(JSONObject jsonObject) {
		ToolAlertDialog.alert(getContext(), Resources.getString(9));
	}

	/**
	 * The receiver is dropped on error so that a later sent broadcast does not start polling.
	 */
	@Override
	protected void onUpdateError(int id, String errorMessage) {
		unRegisterSmsSendResultReceiver();
		ToolAlertDialog.alert(getContext(), getError(id, errorMessage));
	}

	/**
	 * The first inquiry runs at once through onInterval instead of after the first interval.
	 */
	private void onSendSMSSuccess() {
		mUPointWaitingDialogPresenter.startWaiting();
		mUPointWaitingDialogPresenter.onInterval();
	}

	private void onSendSMSFailed(int errorCode, String errorMessage) {
		if (mUPointWaitingDialogPresenter != null) {
			mUPointWaitingDialogPresenter.stopWaiting();
		}
		updateError(errorCode, errorMessage);
	}

	/**
	 * The receiver unregisters itself first, so it handles only one broadcast. RESULT_OK starts
	 * polling, and every other result code becomes error 305.
	 */
	private class SMSSendResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			unRegisterSmsSendResultReceiver();
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				onSendSMSSuccess();
				break;
			default:
				String errorMessage = Resources.getString(71);
				onSendSMSFailed(305, errorMessage);
				break;
			}
		}
	}

	/**
	 * The presenter is both the waiting dialog's controller and the callback for every inquiry
	 * request.
	 */
	private class UPointWaitingDialogPresenter extends BaseMolWaitingDialogPresenter implements MolApiCallback {

		public UPointWaitingDialogPresenter(IMolWaitingDialog molWaitingDialog) {
			super(molWaitingDialog);
			// The constructor reads the outer mWaitingTime and the inquiry builder, so both must
			// already be set, as Builder.onBuild does.
			setMaxWaitingTime(mWaitingTime);
			mUPointResultInquiryApiBuilder.callback(this);
			molWaitingDialog.show();
		}

		@Override
		public boolean startWaiting() {
			return super.startWaiting();
		}

		@Override
		protected void onInterval() {
			// Each interval builds a new inquiry request and replaces the field, so stopRequest
			// and onWaitingTimeout stop the most recent one.
			mUPointResultInquiryApiRequest = mUPointResultInquiryApiBuilder.build();
			mUPointResultInquiryApiRequest.request();
		}

		@Override
		protected void onDialogTimeout() {
			updateEvent(203);
		}

		@Override
		protected void onWaitingTimeout() {
			// Any inquiry still in flight is stopped before the timeout is reported.
			if (mUPointResultInquiryApiRequest != null) {
				mUPointResultInquiryApiRequest.stopRequest();
			}
			updateTimeout();
		}

		@Override
		public void onApiSuccess(JSONObject jsonObject) {
			// "200" ends waiting with success, and "100" schedules another poll. Any other status
			// does neither, so no further inquiry is scheduled from here.
			String status = jsonObject.optString("status");
			if ("200".equals(status)) {
				stopWaiting();
				updateSuccess(jsonObject);
			} else if ("100".equals(status)) {
				startInterval();
			}
		}

		@Override
		public void onApiError(int errorCode, String errorMessage) {
			// The two listed codes keep polling. Every other code ends waiting and is reported as
			// an error.
			switch (errorCode) {
			case 16776960:
			case 16776963:
				// 繼續在輪詢
				startInterval();
				break;
			default:
				stopWaiting();
				updateError(errorCode, errorMessage);
				break;
			}
		}
	}

	public static final class Builder extends BaseBuilder<UPointRequest, UPointRequest.Builder> {

		private String mMsisdn;
		private String mOperator;
		private String mMcc;
		private String mMnc;
		private String mAmount;
		private String mItem;
		private long mWaitingTime = 30 * 1000;
		private IMolRequest.OnRequestListener mOnRequestListener;

		public Builder(Context context) {
			super(context);
			// The error handler set here is passed on to both API builders in onBuild.
			setErrorHandler(new UPointErrorHandler());
		}

		public Builder mcc(String mcc) {
			mMcc = mcc;
			return this;
		}

		public Builder mnc(String mnc) {
			mMnc = mnc;
			return this;
		}

		public Builder msisdn(String msisdn) {
			mMsisdn = msisdn;
			return this;
		}

		public Builder operator(String operator) {
			mOperator = operator;
			return this;
		}

		public Builder amount(String amount) {
			mAmount = amount;
			return this;
		}

		public Builder item(String item) {
			mItem = item;
			return this;
		}

		public Builder waitingTime(long waitingTime) {
			mWaitingTime = waitingTime;
			return this;
		}

		public Builder setOnRequestListener(IMolRequest.OnRequestListener onRequestListener) {
			mOnRequestListener = onRequestListener;
			return this;
		}

		/**
		 * The number is not required, because onRequest asks for it through a dialog when it is
		 * empty.
		 */
		@Override
		protected boolean onCheck() {
			if (TextUtils.isEmpty(mOperator)) {
				throw new IllegalArgumentException(Resources.getString(65));
			}
			if (TextUtils.isEmpty(mAmount)) {
				throw new IllegalArgumentException(Resources.getString(66));
			}
			if (TextUtils.isEmpty(mItem)) {
				throw new IllegalArgumentException(Resources.getString(67));
			}
			return true;
		}

		@Override
		protected UPointRequest onBuild(Context context) {
			// Both API builders get the same service id, secret key, transaction id, language and
			// error handler, so the inquiry polls the same transaction the code was requested for.
			UPointGetSmsCodeApiRequest.Builder getSmsCodeApiBuilder = new UPointGetSmsCodeApiRequest.Builder(context)
					.serviceId(mServiceId).secretKey(mSecretKey).partnerTransactionId(mPartnerTransactionId)
					.msisdn(mMsisdn).operator(mOperator).mcc(mMcc).mnc(mMnc).amount(mAmount).item(mItem)
					.language(mLanguage);
			getSmsCodeApiBuilder.setErrorHandler(mErrorHandler);

			UPointResultInquiryApiRequest.Builder resultInquiryApiBuilder = new UPointResultInquiryApiRequest.Builder(
					context).serviceId(mServiceId).secretKey(mSecretKey).partnerTransactionId(mPartnerTransactionId)
					.language(mLanguage);
			resultInquiryApiBuilder.setErrorHandler(mErrorHandler);

			UPointRequest request = new UPointRequest(context);
			request.mUPointGetSmsCodeApiBuilder = getSmsCodeApiBuilder;
			request.mUPointResultInquiryApiBuilder = resultInquiryApiBuilder;
			request.mMsisdn = mMsisdn;
			request.mWaitingTime = mWaitingTime;
			request.setLanguage(mLanguage);
			request.setOnRequestListener(mOnRequestListener);
			return request;
		}
	}
}
