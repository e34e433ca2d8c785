/*
 * Hands out one process-wide client that wraps each request bundle in a message with a fresh id
 * and queues it on the current q_2, returning the message's task. A single-thread named scheduled
 * executor is created with the instance. When the current q_2 refuses a message, a new q_2
 * replaces it and takes that message, so later requests go to the new one.
 */
package ipc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;

public final class MessengerIpcClient {
    private final ScheduledExecutorService b;
    private final Context a;
    private static MessengerIpcClient e_2;
    private q_2 c = new q_2(this, null);
    private int d = 1;

    MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        b = scheduledExecutorService;
        // Keeping the application context stops the long-lived singleton from holding on to an
        // activity or service context.
        a = context.getApplicationContext();
    }

    static Context a(MessengerIpcClient client) {
        return client.a;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized MessengerIpcClient b(Context context) {
        if (e_2 == null) {
            d1.e.a();
            e_2 = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
        }
        return e_2;
    }

    static ScheduledExecutorService e(MessengerIpcClient client) {
        return client.b;
    }

    /**
     * Ids start at 1 and rise by one per call; synchronized so two requests never share an id.
     */
    private final synchronized int f() {
        int i;
        i = this.d;
        this.d = i + 1;
        return i;
    }

    private final synchronized Task g(t_2 message) {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            String valueOf = String.valueOf(message);
            StringBuilder sb = new StringBuilder(valueOf.length() + 9);
            sb.append("Queueing ");
            sb.append(valueOf);
        }
        if (!this.c.g(message)) {
            q_2 queue = new q_2(this, null);
            this.c = queue;
            queue.g(message);
        }
        return message.b.getTask();
    }

    public final Task c(int i, Bundle bundle) {
        return g(new s_2(f(), 2, bundle));
    }

    public final Task d(int i, Bundle bundle) {
        return g(new v_2(f(), 1, bundle));
    }
}
