package push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.auth.HttpClient;

/** Fetches the picture of a push message; null when it is not an image. */
public class ImageDownloader {

    public Bitmap download(String url, Context context) throws IOException {
        try (InputStream in = new HttpClient().openStream(context, new URL(url))) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
