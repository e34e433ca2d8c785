/*
 * Shared stateless continuation that unwraps a finished task: a successful result is returned as a
 * Bundle, and any failure becomes an IOException with message SERVICE_NOT_AVAILABLE whose cause is
 * the task's exception.
 */
package ipc;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class z_2 implements Continuation {
    public static final z_2 a = new z_2();

    private z_2() {
    }

    @Override
    public final Object then(Task task) throws IOException {
        if (task.isSuccessful()) {
            // A null result passes the cast and is returned as null.
            return (Bundle) task.getResult();
        }
        if (Log.isLoggable("Rpc", Log.DEBUG)) {
            String valueOf = String.valueOf(task.getException());
            StringBuilder sb = new StringBuilder(valueOf.length() + 22);
            sb.append("Error making request: ");
            sb.append(valueOf);
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
