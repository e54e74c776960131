/*
 * Fetches a JSON body over HTTPS and returns its "secret" string field. Any failure, such as a
 * status other than 200, a body that is not JSON, a missing field or a network error, is swallowed
 * and yields an empty string.
 */
package com.jalbenex.seaplus.tool.service;

import com.jalbenex.seaplus.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class SecretKey {

	public SecretKey() {
		
	}

    public String getSecretKey(String url) {
        Log.d("GetSecretkey Start");
        String jsonMessage = "";
        String result = "";
        HttpsURLConnection http = null;
        try {
            URL urlConnect = new URL(url);
            // Only an HTTPS address is used; any other fails the cast and returns "".
            http = (HttpsURLConnection) urlConnect.openConnection();
            http.setRequestMethod("GET");
            http.setAllowUserInteraction(false);
            // Redirects are followed first, so the status check below applies to the final
            // response.
            http.setInstanceFollowRedirects(true);
            http.setUseCaches(false);
            if (http.getResponseCode() == 200) {
                InputStream jsonString = http.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Reads one byte at a time until read returns -1 at the end of the stream, holding
                // the whole body in memory.
                for (; ; ) {
                    int r = jsonString.read();
                    if (r == -1) {
                        break;
                    }
                    os.write(r);
                }
                os.toByteArray();
                // toString decodes the bytes with the platform default charset.
                jsonMessage = os.toString();

                os.close();
                JSONObject key = new JSONObject(jsonMessage);
                // getString throws JSONException if "secret" is absent, and the catch below then
                // leaves the result empty.
                result = key.getString("secret");
            }

            http.disconnect();

        } catch (Exception ex) {
            // ignore
        } finally {
            if (http != null) {
                try {
                    // Also runs after an exception, so the connection is closed on every path
                    // where it was opened.
                    http.disconnect();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }

        return result;
    }


}
