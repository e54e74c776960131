/*
 * Checks the caller's mobile number and the SIM's network codes, then builds a signed GET request
 * that asks the payment server for an SMS code. request() runs the checks in order and stops at
 * the first failure with updateError. It fills in MCC and MNC from the SIM when they are missing
 * and may override the operator before handing over to the superclass. onInitialRequest then turns
 * the stored fields into the query string and a JSON reader. The nested Builder copies its values
 * straight into the request's private fields.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.base.sdk.MD5Factory;
import com.jalbenex.seaplus.base.sdk.Sdk;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.internet.httpurlconnection.HttpURLGetConnection;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.JSONDataReader;
import com.jalbenex.seaplus.tool.utils.HttpUtils;

import java.util.Hashtable;

final class UPointGetSmsCodeApiRequest extends BaseUPointApiRequest {

	private static final String TAG = UPointGetSmsCodeApiRequest.class.getName();

	private String mMsisdn;
	private String mOperator;
	private String mMcc;
	private String mMnc;
	private String mAmount;
	private String mItem;

	public UPointGetSmsCodeApiRequest(Context context) {
		super(context, TAG);
	}

	@Override
	public void request() {
		// UPointUtils.checkMobileNumberFormat accepts only numbers that start with "08" and are 10
		// to 12 characters long, so this rejection happens before any network work.
		if (!UPointUtils.checkMobileNumberFormat(mMsisdn)) {
			updateError(999, Resources.getString(75));
			return;
		}

		// If either MCC or MNC is blank, both are replaced from the SIM. A pair supplied through
		// the builder is kept as is.
		if (TextUtils.isEmpty(mMcc) || TextUtils.isEmpty(mMnc)) {
			String[] mccMnc = Sdk.getSimOperator(getContext());
			if (mccMnc == null) {
				updateError(303, Resources.getString(72));
				return;
			}

			mMcc = mccMnc[0];
			mMnc = mccMnc[1];
		}
		// Both codes must be decimal strings here, because Integer.parseInt throws
		// NumberFormatException otherwise.
		int mcc = Integer.parseInt(mMcc);
		int mnc = Integer.parseInt(mMnc);
		if (!Sdk.isSupportUPoint(mcc, mnc)) {
			updateError(306, Resources.getString(73));
			return;
		}

		// On a Telkomsel SIM the operator is forced to this value. On any other network the
		// builder's operator, which onCheck requires to be non-empty, is sent unchanged.
		if (Sdk.isTelkomsel(mcc, mnc)) {
			mOperator = "TELKOMSEL";
		}

		// This is reached only after every check has passed and mMcc and mMnc hold values.
		super.request();
	}

	@Override
	protected IDataReader onInitialRequest(Context context) {
		// 改為62開頭格式
		String msisdn = "62" + mMsisdn.substring(1);
		// The signature input chains "getcode", amount, item, the converted number, operator,
		// transaction id, service id and secret key in this fixed order. The secret key is hashed
		// but never sent as a parameter. The converted number is built from mMsisdn, so
		// "0812345678" becomes "62812345678".
		String str = "getcode" + mAmount + mItem + msisdn + mOperator + mPartnerTransactionId + mServiceId + mSecretKey;
		String sig = MD5Factory.md5(str);

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("act", "getcode");
		parameters.put("p_txid", mPartnerTransactionId);
		parameters.put("msisdn", msisdn);
		parameters.put("operator", mOperator);
		parameters.put("amount", mAmount);
		parameters.put("item", mItem);
		parameters.put("service_id", mServiceId);
		parameters.put("sig", sig);

		String params = HttpUtils.getParam(parameters, false, true);
		String api = "https://api.payment.example/sdk_server/init.php" + params;
		Log.d("api = " + api);

		// Only the reader is assembled here; no connection is opened in this method.
		HttpURLGetConnection connection = new HttpURLGetConnection(context, api);
		DataReaderOption option = new DataReaderOption(connection);
		IDataReader reader = new JSONDataReader(option);

		return reader;
	}

	public static final class Builder extends BaseUPointApiRequest.Builder<UPointGetSmsCodeApiRequest, Builder> {
		private String mMsisdn;
		private String mOperator;
		private String mMcc;
		private String mMnc;
		private String mAmount;
		private String mItem;

		public Builder(Context context) {
			super(context);
		}

		public Builder msisdn(String msisdn) {
			mMsisdn = msisdn;
			return this;
		}

		public Builder operator(String operator) {
			mOperator = operator;
			return this;
		}

		public Builder mcc(String mcc) {
			mMcc = mcc;
			return this;
		}

		public Builder mnc(String mnc) {
			mMnc = mnc;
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

		@Override
		protected UPointGetSmsCodeApiRequest doBuild(Context context) {
			UPointGetSmsCodeApiRequest request = new UPointGetSmsCodeApiRequest(context);
			request.mMsisdn = mMsisdn;
			request.mOperator = mOperator;
			request.mMcc = mMcc;
			request.mMnc = mMnc;
			request.mAmount = mAmount;
			request.mItem = mItem;
			return request;
		}

		@Override
		protected boolean onCheck() {
			if (TextUtils.isEmpty(mMsisdn)) {
				throw new IllegalArgumentException(Resources.getString(64));
			}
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
	}

}
