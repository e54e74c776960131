/*
 * Fetches the body at a URL as a string on a background thread with a plain GET. Only the first
 * argument is used. The result is null when the status is not 200 or any exception occurs.
 */
package com.jalbenex.seaplus.tool.config;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GetArrayJson extends AsyncTask<String, Integer, String> {
	@Override
	protected String doInBackground(String... url) {
		String arrayJson = null;
		HttpURLConnection urlConnection = null;

		try {
			URL myUrl = new URL(url[0]);
			urlConnection = (HttpURLConnection) myUrl.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setUseCaches(false);

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConnection.getInputStream();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();

				// The body is copied one byte at a time until read returns -1 at end of stream.
				int i = in.read();
				while (i != -1) {
					bo.write(i);
					i = in.read();
				}
				// The bytes are decoded with the platform default charset.
				arrayJson = bo.toString();
				bo.close();
			}

			urlConnection.disconnect();
		} catch (Exception e) {
			Log.e("Load Array", "Exception AsyncTask:" + e);
			// The null check is needed because the failure may happen before openConnection
			// returns.
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e2) {
				}
			}
		}
		return arrayJson;
	}
}
