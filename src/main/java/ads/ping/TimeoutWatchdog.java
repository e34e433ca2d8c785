/*
 * A thread started on construction waits up to timeoutMillis on a one-count latch; if the latch is
 * not counted down in time, or the wait is interrupted, it calls handleTimeout on the watched
 * loader and sets timedOut.
 */
package ads.ping;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutWatchdog extends Thread {
    /**
     * Weak, so the watchdog does not keep the loader alive; if it was collected, onTimeout does
     * nothing and timedOut stays false.
     */
    private final WeakReference adRef;
    private final long timeoutMillis;
    /**
     * Counting this down before the deadline cancels the timeout.
     */
    final CountDownLatch latch;
    boolean timedOut;

    public TimeoutWatchdog(AdLoader watchedAd, long timeoutMillis) {
        this.adRef = new WeakReference(watchedAd);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        // Fields are assigned before start, so run sees them.
        start();
    }

    private final void onTimeout() {
        AdLoader watchedAd = (AdLoader) this.adRef.get();
        if (watchedAd != null) {
            watchedAd.handleTimeout();
            this.timedOut = true;
        }
    }

    // Fires the timeout unless the latch is counted down in time
    @Override
    public final void run() {
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException e) {
            // Interruption is handled the same as the deadline passing.
            onTimeout();
        }
    }
}
