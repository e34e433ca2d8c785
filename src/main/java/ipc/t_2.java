package ipc;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/** A request to Play services: its id, its message code and data, and the task that its answer completes. */
abstract class t_2 {
    final int a;
    final TaskCompletionSource b = new TaskCompletionSource();
    final int c;
    final Bundle d;

    t_2(int id, int what, Bundle data) {
        a = id;
        c = what;
        d = data;
    }

    /** Takes the service's answer. */
    abstract void a(Bundle result);

    /** Whether the request is one-way (answered by an acknowledgement only). */
    abstract boolean b();

    final void d(Object result) {
        b.setResult(result);
    }

    final void c(u_2 failure) {
        b.setException(failure);
    }
}
