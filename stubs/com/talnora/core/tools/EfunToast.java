/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.core.tools;

import android.content.Context;
import android.widget.Toast;

public class EfunToast {
    public static void showS(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
