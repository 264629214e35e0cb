/*
 * Performs blocking HTTP GET requests and returns the body as a UTF-8 string. Both public methods
 * go through one private routine. That routine cleans the URL, redirects it to the host named by a
 * system property when one is set, applies the shared timeout and turns every failure into an
 * empty string.
 */
package com.calmelor.dailyearncash.webservices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WSUtil {

    // Set to host:port, this setting points every server address the app names at that machine
    public static final String SERVER_SETTING = "dailyearncash.server";

    public WSUtil() {}

    public String callServiceHttpGet(String url) {
        return callService(url);
    }

    public String callServiceHttp(String url) {
        return callService(url);
    }

    // Returns the response body, or "" when the request fails
    private String callService(String url) {
        // Only spaces are escaped, so "a b" becomes "a%20b" and all other characters pass through
        // unchanged.
        url = url.trim().replace(" ", "%20");
        String server = System.getProperty(SERVER_SETTING);
        if (server != null && !server.isEmpty()) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/]+", "http://" + server);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // CONNECTION_TIMEOUT is treated as seconds and converted to the milliseconds these
            // setters expect.
            connection.setConnectTimeout(WSConstants.CONNECTION_TIMEOUT * 1000);
            connection.setReadTimeout(WSConstants.CONNECTION_TIMEOUT * 1000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
