/*
 * Pings a URL synchronously by opening an HTTP connection and reading only the response code, then
 * disconnecting. The whole attempt sits inside a trace section that the outer finally always
 * closes. A non-2xx code or a caught IOException or RuntimeException leads to a descriptive
 * message being assembled, so those failures never reach the caller.
 */
package ads.ping;

import stats.TraceHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UrlPinger {
    public static final void pingUrl(String urlStr) {
        int urlLength;
        try {
            TraceHelper.begin(263);
            HttpURLConnection connection = (HttpURLConnection)new URL(urlStr).openConnection();
            try {
                // Reading the response code is what sends the request and blocks for the reply; a
                // network failure surfaces here as an IOException.
                int code = connection.getResponseCode();
                // Only 200 through 299 count as success: 204 passes, while 301 or 404 build the
                // message.
                if(code < 200 || code >= 300) {
                    urlLength = String.valueOf(String.valueOf(urlStr)).length();
                    // 65 covers the fixed text, 35 plus 19 characters, plus up to 11 characters
                    // for any int code.
                    StringBuilder stringBuilder = new StringBuilder(urlLength + 65);
                    stringBuilder.append("Received non-success response code ");
                    stringBuilder.append(code);
                    stringBuilder.append(" from pinging URL: ");
                    stringBuilder.append(urlStr);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IndexOutOfBoundsException e){
            String msg = e.getMessage();
            urlLength = String.valueOf(String.valueOf(urlStr)).length();
            // 32 is the 30-character prefix plus the 2-character separator; String.valueOf turns a
            // null message into "null", which has 4 characters, just as append writes it.
            StringBuilder stringBuilder = new StringBuilder(urlLength + 32 + String.valueOf(msg).length());
            stringBuilder.append("Error while parsing ping URL: ");
            stringBuilder.append(urlStr);
            stringBuilder.append(". ");
            stringBuilder.append(msg);
        }catch (IOException | RuntimeException e){
            String msg = e.getMessage();
            urlLength = String.valueOf(String.valueOf(urlStr)).length();
            // 27 is the 25-character prefix plus the 2-character separator.
            StringBuilder stringBuilder = new StringBuilder(urlLength + 27 + String.valueOf(msg).length());
            stringBuilder.append("Error while pinging URL: ");
            stringBuilder.append(urlStr);
            stringBuilder.append(". ");
            stringBuilder.append(msg);
        }finally {
            TraceHelper.end();
        }
    }
}
