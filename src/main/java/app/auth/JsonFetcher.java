package app.auth;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Reads a JSON object from a URL of the bank server; null when it can't be had. */
public class JsonFetcher {

    public JSONObject fetchJson(Context context, String url) {
        try (InputStream in = new HttpClient().openStream(context, new URL(url))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
