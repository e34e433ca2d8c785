package ads.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTest {
    @Test
    public void pingRequestThreadSendsItsParametersToThePingAddress() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicReference<String> query = new AtomicReference<>();
        server.createContext("/pagead/gen_204", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("ads.ping.url",
                "http://localhost:" + server.getAddress().getPort() + "/pagead/gen_204?id=gmob-apps");
        try {
            PingRequestThread ping = new PingRequestThread(new AdLoader(), Collections.singletonMap("event", "ad_id"));
            ping.start();
            ping.join(5000);
        } finally {
            System.clearProperty("ads.ping.url");
            server.stop(0);
        }
        assertEquals("id=gmob-apps&event=ad_id", query.get());
    }

    @Test
    public void watchdogTimesOutUnlessCancelledInTime() throws Exception {
        AdLoader loader = new AdLoader();
        TimeoutWatchdog late = new TimeoutWatchdog(loader, 10);
        late.join(5000);
        assertTrue(late.timedOut);

        TimeoutWatchdog cancelled = new TimeoutWatchdog(loader, 60000);
        cancelled.latch.countDown();
        cancelled.join(5000);
        assertFalse(cancelled.timedOut);
    }
}
