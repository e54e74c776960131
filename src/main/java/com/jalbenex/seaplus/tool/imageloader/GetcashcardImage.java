/*
 * Downloads an image with a plain GET on a background thread and decodes it into a Bitmap, which
 * CashCardlogo waits for. The result is null for a status other than 200, undecodable data or any
 * exception, which is logged at debug level.
 */
package com.jalbenex.seaplus.tool.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jalbenex.seaplus.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GetcashcardImage extends AsyncTask<String, Integer, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection http = null;
        Bitmap value = null;
        try {
            // Only the first parameter is used.
            final String url = params[0];
            URL urlConnect = new URL(url);
            http = (HttpURLConnection) urlConnect.openConnection();
            http.setRequestMethod("GET");
            http.setAllowUserInteraction(false);
            // Only status 200 is decoded; every other status leaves the result null.
            if (http.getResponseCode() == 200) {
                InputStream input = http.getInputStream();
                value = BitmapFactory.decodeStream(input);
            }

            http.disconnect();

        } catch (Exception ex) {
            Log.d("Exception AsyncTask:" + ex);
        } finally {
            if (http != null) {
                try {
                    // Running in finally also closes the connection after an exception; a second
                    // disconnect after success is caught.
                    http.disconnect();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
        return value;
    }
}
