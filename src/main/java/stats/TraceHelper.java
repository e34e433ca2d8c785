package stats;

import android.net.TrafficStats;

/** Tags the network traffic of the calling thread, so that a ping's sockets are counted under its tag. */
public final class TraceHelper {
    private TraceHelper() {
    }

    public static void begin(int tag) {
        TrafficStats.setThreadStatsTag(tag);
    }

    public static void end() {
        TrafficStats.clearThreadStatsTag();
    }
}
