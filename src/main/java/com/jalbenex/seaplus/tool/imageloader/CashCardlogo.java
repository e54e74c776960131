/*
 * Downloads a logo through GetcashcardImage, blocking the caller until the task ends, and scales
 * it to 900 by 200 pixels. It returns null when loading fails.
 */
package com.jalbenex.seaplus.tool.imageloader;

import android.graphics.Bitmap;

import com.jalbenex.seaplus.Log;

import java.util.concurrent.ExecutionException;

public class CashCardlogo {


	public static Bitmap getLogo(String logourl){
        Bitmap cashcardlogo = null;
        try {
           final int width = 900;
           final int height = 200;
           // get waits for the background download; a null bitmap from the task makes the scaling
           // throw, and the Throwable branch returns null.
           cashcardlogo = new GetcashcardImage().execute(logourl).get();
           cashcardlogo = Bitmap.createScaledBitmap(cashcardlogo, width, height, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("load image InterruptedException", e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.e("load image ExecutionException", e);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return cashcardlogo;
    }

}
