package ads.ping;

/**
 * Stand-in for Play services' advertising-id client (AdvertisingIdClient), which needs the Play services host that
 * these machines lack. ads.ping.TimeoutWatchdog calls handleTimeout() when the client's time is up; the real client
 * then drops its service connection, and this stand-in holds none, so there is nothing to drop.
 */
public class AdLoader {
    public void handleTimeout() {
    }
}
