/*
 * Static helpers for runtime permissions. hasPermissions tests whether each listed permission is
 * granted. hasPermissionsNeverAskAgain shows an OK dialog for the first permission whose rationale
 * check returns false. Both return true when nothing blocks and false otherwise.
 */
package com.jalbenex.seaplus.tool.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;

public class CheckAppPermission {

	public static boolean hasPermissions(Context context, String... permissions) {
		// Below Android M, where permissions are granted at install, or with a null context or
		// null list, the loop is skipped and true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean hasPermissionsNeverAskAgain(Context context, String... permissions) {
		// The context is cast to Activity, so a non-Activity context throws ClassCastException; an
		// empty list returns true.
		for (String permission : permissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
				String permissionLabel = permission;
				// Only SEND_SMS and READ_PHONE_STATE get short labels; for example, the camera
				// permission is shown as android.permission.CAMERA.
				if( permission.equals(Manifest.permission.SEND_SMS)){
					permissionLabel = "SMS";
				}else if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
					permissionLabel = "PHONE";
				}
				// The loop stops at the first such permission, so at most one dialog appears.
				return showMessageOKCancel(context,"You need to allow access to " + permissionLabel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			}
		}
		return true;
	}
	private static boolean showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
 		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.create()
				.show();
		// Always false, which lets the caller return this result directly.
		return false;
	}
}
