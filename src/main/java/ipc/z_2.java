package ipc;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import o1.a_2;
import o1.i_2;

public final class z_2 implements a_2 {
    public static final z_2 a = new z_2();

    private z_2() {
    }

    @Override
    public final Object a(i_2 task) throws IOException {
        if (task.n()) {
            return (Bundle) task.j();
        }
        if (Log.isLoggable("Rpc", 3)) {
            String valueOf = String.valueOf(task.i());
            StringBuilder sb = new StringBuilder(valueOf.length() + 22);
            sb.append("Error making request: ");
            sb.append(valueOf);
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.i());
    }
}
