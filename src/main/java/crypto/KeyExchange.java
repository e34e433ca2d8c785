package crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Diffie-Hellman in the group whose prime modulus is AppConfig.keyBlob (hex). The values exchanged are decimal texts.
 * The shared key is the AES key text that both sides then use for the inner layer (CryptoHelper): the first 32 hex
 * digits of the SHA-256 of the shared secret's decimal text.
 */
public class KeyExchange {

    /** generator^secret mod p, which is sent to the other side. */
    public String computePublicKey(String keyBlob, String generator, String secret) {
        return new BigInteger(generator).modPow(new BigInteger(secret), new BigInteger(keyBlob, 16)).toString();
    }

    /** The key from the other side's public value and this side's secret. */
    public String computeSharedKey(String keyBlob, String otherPublic, String secret) {
        BigInteger shared = new BigInteger(otherPublic).modPow(new BigInteger(secret), new BigInteger(keyBlob, 16));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(shared.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest)).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
