/*
 * Runs on its own thread to build a ping URL from a base URL (overridable through the ads.ping.url
 * system property), appending each map entry as a query parameter, then hands the result to
 * UrlPinger.pingUrl.
 */
package ads.ping;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

final class PingRequestThread extends Thread {
    final Map params;

    PingRequestThread(AdLoader adLoader, Map params) {
        this.params = params;
    }

    @Override
    public final void run() {
        Map map = this.params;
        Uri.Builder buildUpon = Uri.parse(System.getProperty("ads.ping.url", "https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps")).buildUpon();
        // The raw map is cast per entry, so a key or value that is not a String throws
        // ClassCastException inside run.
        for (String key : (Set<String>) map.keySet()) {
            buildUpon.appendQueryParameter(key, (String) map.get(key));
        }
        Uri build = buildUpon.build();
        String uri = build.toString();
        UrlPinger.pingUrl(uri);
    }
}
