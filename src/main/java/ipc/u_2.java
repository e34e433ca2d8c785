/*
 * Checked exception that passes its message and cause up to Exception.
 */
package ipc;

public final class u_2 extends Exception {
    u_2(int i, String message, Throwable cause) {
        super(message, cause);
    }
}
