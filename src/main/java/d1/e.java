package d1;

/**
 * Play services' internal hook that ipc.MessengerIpcClient calls once before it makes its executor; nothing reads
 * what it answers, and this app has no executor factory to set up, so it only takes the call.
 */
public final class e {
    public static void a() {
    }
}
