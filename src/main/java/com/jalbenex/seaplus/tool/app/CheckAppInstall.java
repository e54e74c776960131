/*
 * Checks whether an app package is on the device and, through launchUri, asks the user in a
 * two-button dialog whether to open that package's market details page. launchUri stores the
 * package name and context in fields that the click listener reads only when the user taps a
 * button. A second launchUri call before that tap therefore changes what the first dialog opens.
 */
package com.jalbenex.seaplus.tool.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;

public class CheckAppInstall {

	/**
	 * Kept as a field so the click listener, which runs after launchUri has returned, can still
	 * build the market URI.
	 */
	private String uriString;
	private Context dialogcontext;
	/**
	 * Returns false if the package is not installed, otherwise
	 * true
	 **/

	public boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only whether this call succeeds matters: the returned info is discarded, and
			// NameNotFoundException is the signal that the package is absent.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 
	 * Alert dialog download market.
	 * 
	 * */
	public void launchUri(String packagename, Context context) {
		Log.w("Mol-SDK", "Package name : " + packagename);
		this.uriString = packagename;
		this.dialogcontext = context;

		// Both labels come from the SDK string resources by index and are passed to
		// ToolAlertDialog in this order.
		String[] button = new String[2];
		button[0] = Resources.getString(3);
		Log.w("Mol-SDK", "button[0] : " + button[0]);
		button[1] = Resources.getString(4);
		Log.w("Mol-SDK", "button[1] : " + button[1]);
		String ask = Resources.getString(85);
		Log.w("Mol-SDK", "ask : " + ask);
		Log.w("Mol-SDK", "set batton done");

		ToolAlertDialog.show(context, ask, button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts an activity; any other button does
						// nothing here.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Uri uri = Uri.parse("market://details?id="
									+ uriString);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							dialogcontext.startActivity(it);
						}
					}
				});
	}
}
