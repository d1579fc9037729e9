package com.cyleto.push_notification;

import android.util.Log;

import com.cyleto.push_notification.util.IOUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the push server.
 */
public final class ServerUtilities {

    private ServerUtilities() {}

    /**
     * POSTs a JSON body to the push server.
     *
     * @param url push server url
     * @param body JSON body
     * @return the response body, or null if the request failed
     */
    public static String sendRequest(String url, String body) {
        // Declared outside the try so finally can disconnect even when a later step throws.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Without doOutput the connection cannot write a request body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // Sends the request. Any status but 200, even another 2xx, counts as a failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(ServerUtilities.class.getName(), "Request to " + url + " failed with status " + status);
                return null;
            }
            return IOUtils.getStringFrom(connection.getInputStream(), "UTF-8");
        } catch (Exception ex) {
            Log.e(ServerUtilities.class.getName(), "Request to " + url + " failed", ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
