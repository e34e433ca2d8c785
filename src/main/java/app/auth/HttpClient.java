package app.auth;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Plain HTTP to the bank server: a GET read as a stream, and a form POST whose answer is read as a stream. */
public class HttpClient {

    private static final int TIMEOUT_MS = 30000;

    public InputStream openStream(Context context, URL url) throws IOException {
        return open(url).getInputStream();
    }

    public InputStream postForm(Context context, URL url, List<? extends NameValuePair> params) throws IOException {
        return postFormWithToken(context, url, params, null);
    }

    /** A form POST that also carries the merchant's token as a bearer Authorization header. */
    public InputStream postFormWithToken(Context context, URL url, List<? extends NameValuePair> params, String token)
            throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return connection.getInputStream();
    }

    private HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
