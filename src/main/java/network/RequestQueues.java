package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/** The app's one Volley request queue (over HttpURLConnection, as Volley.newRequestQueue builds it on API 9+). */
public class RequestQueues {

    private static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            File cache = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
