package ipc;

import android.os.Bundle;

/** A one-way request: the service only acknowledges it. */
final class s_2 extends t_2 {
    s_2(int id, int what, Bundle data) {
        super(id, what, data);
    }

    @Override
    final void a(Bundle result) {
        if (result.getBoolean("ack", false)) {
            d(null);
        } else {
            c(new u_2(4, "Invalid response to one way request", null));
        }
    }

    @Override
    final boolean b() {
        return true;
    }
}
