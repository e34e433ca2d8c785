package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesCipherTest {
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    @Test
    public void whatIsEncryptedUnderAKeyDecryptsUnderItAndNotUnderAnother() {
        AesCipher cipher = new AesCipher();
        String sealed = cipher.encrypt("{\"user\":\"rahim01\",\"amount\":\"1500.00\"}", KEY);
        assertNotEquals("{\"user\":\"rahim01\",\"amount\":\"1500.00\"}", sealed);
        assertEquals("{\"user\":\"rahim01\",\"amount\":\"1500.00\"}", cipher.decrypt(KEY, sealed));
        assertNotEquals("{\"user\":\"rahim01\",\"amount\":\"1500.00\"}", cipher.decrypt("fedcba9876543210fedcba9876543210", sealed));
    }
}
