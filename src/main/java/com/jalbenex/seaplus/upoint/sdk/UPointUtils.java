/*
 * A format check used to validate mobile numbers before an SMS code is requested.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.text.TextUtils;

final class UPointUtils {

	/**
	 * Requires a non-empty value starting "08" with length 10 to 12; "0812345678" passes and
	 * "62812345678" fails.
	 */
	public static final boolean checkMobileNumberFormat (String mobileNumber) {
		if (TextUtils.isEmpty(mobileNumber) || !mobileNumber.startsWith("08")) {
			return false;
		}

		if (mobileNumber.length() < 10 || mobileNumber.length() > 12) {
			return false;
		}

		return true;
	}
}
