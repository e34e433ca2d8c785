/*
 * Makes a request identifier by MD5-hashing a random UUID, a random number and the current time
 * into 32 lowercase hex characters. The last result is also kept in requestId.
 */
package app.auth;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public class RequestIdGenerator {

    String requestId = "";

    public String getIdentifier(Context ctx) {

        UUID uuid = UUID.randomUUID();
        int min = 1000;
        int max = 9999;
        Random r = new Random();
        // nextInt(9999) gives 0 to 9998, so n ranges from 1000 to 10998 and the suffix has four or
        // five digits.
        int n = r.nextInt(max) + min;
        String suffix = Integer.toString(n);
        long now = System.currentTimeMillis();
        String timestamp = Long.toString(now);
        this.requestId = uuid.toString() + suffix + timestamp;
        return this.requestId = md5(this.requestId);
    }


    public static String md5(final String toEncrypt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toEncrypt.getBytes());
            byte[] digest = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0 to 255. A byte such as 0x0a gives "a" and is
                // padded to "0a", so each byte adds exactly two characters.
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, an empty string is returned instead of an identifier.
            return "";
        }
    }

}
