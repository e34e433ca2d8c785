package crypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The app's request encryption, used for both layers: the outer one under AppConfig.apiKey, the inner one under the key
 * that KeyExchange computes. AES/CBC/PKCS5Padding, the key being the UTF-8 bytes of the key text (as in AesCipher),
 * the cipher text in Base64. Each part gets a fresh random IV that is sent beside it as hex (getEncodedIv).
 * Parameters travel as one JSON object of their names and values.
 */
public class CryptoHelper {

    private static final SecureRandom RANDOM = new SecureRandom();

    private String encodedIv;

    /** A new random IV; getEncodedIv() then gives its text to send. */
    public IvParameterSpec generateIv() {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        StringBuilder hex = new StringBuilder();
        for (byte b : iv) {
            hex.append(String.format("%02x", b));
        }
        encodedIv = hex.toString();
        return new IvParameterSpec(iv);
    }

    /** The text of the IV that generateIv() made last. */
    public String getEncodedIv() {
        return encodedIv;
    }

    /** The IV that a hex text sent beside the data stands for. */
    public IvParameterSpec ivFromString(String encoded) {
        byte[] iv = new byte[encoded.length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(encoded.substring(2 * i, 2 * i + 2), 16);
        }
        return new IvParameterSpec(iv);
    }

    public String encryptParams(List<? extends NameValuePair> params, String key, IvParameterSpec iv) throws Exception {
        JSONObject values = new JSONObject();
        for (NameValuePair pair : params) {
            values.put(pair.getName(), pair.getValue());
        }
        return encrypt(values.toString(), key, iv);
    }

    public String encrypt(String text, String key, IvParameterSpec iv) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Throws when the data was not encrypted under this key and IV. */
    public String decrypt(String data, String key, IvParameterSpec iv) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, IvParameterSpec iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), iv);
        return cipher;
    }
}
