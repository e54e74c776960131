/*
 * Queries the status of one partner transaction. It signs the transaction id, service id and
 * secret key with MD5 and sends them as GET parameters to a test or production endpoint chosen by
 * Sdk.isTest() on each call. It also widens the base success test so that a response with status
 * "100" is accepted. The Builder adds no fields of its own and relies on the base builder for
 * every value.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.content.Context;

import com.jalbenex.seaplus.Log;
import com.jalbenex.seaplus.base.sdk.MD5Factory;
import com.jalbenex.seaplus.base.sdk.Sdk;
import com.jalbenex.seaplus.tool.connection.internet.httpurlconnection.HttpURLGetConnection;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.JSONDataReader;
import com.jalbenex.seaplus.tool.utils.HttpUtils;

import java.util.Hashtable;

final class UPointResultInquiryApiRequest extends BaseUPointApiRequest {

	private static final String TAG = UPointResultInquiryApiRequest.class.getName();

	public UPointResultInquiryApiRequest(Context context) {
		super(context, TAG);
	}

	@Override
	protected IDataReader onInitialRequest(Context context) {
		// The concatenation order is transaction id, service id, then secret key. The key is
		// hashed but not sent.
		String str = mPartnerTransactionId + mServiceId + mSecretKey;
		String sig = MD5Factory.md5(str);

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("p_txid", mPartnerTransactionId);
		parameters.put("service_id", mServiceId);
		parameters.put("sig", sig);

		String params = HttpUtils.getParam(parameters, false, true);
		String api = Sdk.isTest() ? "http://203.0.113.96/android-lab/dev/usdk/returnDR.php"
				: "https://api.payment.example/upoint/inquiry.php";
		api += params;
		Log.d("api = " + api);

		HttpURLGetConnection connection = new HttpURLGetConnection(context, api);
		DataReaderOption option = new DataReaderOption(connection);
		IDataReader reader = new JSONDataReader(option);

		return reader;
	}
	
	@Override
	protected boolean isSuccess(IDataReader dataReader) {
		// When the base check fails, a status of "100" still counts as success. Any other failing
		// response stays a failure.
		boolean success = super.isSuccess(dataReader);
		if(!success) {
			return "100".equals(dataReader.getTableData("status"));
		}
		return success;
	}

	public static final class Builder extends
			BaseUPointApiRequest.Builder<UPointResultInquiryApiRequest, Builder> {

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected UPointResultInquiryApiRequest doBuild(Context context) {
			UPointResultInquiryApiRequest request = new UPointResultInquiryApiRequest(
					context);
			return request;
		}
	}
}
