/*
 * Subclass of t_2 whose handler forwards the result's nested "data" bundle to d.
 */
package ipc;

import android.os.Bundle;

final class v_2 extends t_2 {
    v_2(int whatMessage, int action, Bundle args) {
        super(whatMessage, 1, args);
    }

    @Override
    final void a(Bundle result) {
        Bundle bundle = result.getBundle("data");
        // Absent data yields Bundle.EMPTY, so d never receives null.
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        d(bundle);
    }

    @Override
    final boolean b() {
        return false;
    }
}
