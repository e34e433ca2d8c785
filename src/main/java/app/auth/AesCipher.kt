/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding through the Bouncy Castle
 * provider, exchanging ciphertext as Base64 text. The UTF-8 bytes of the key string are used
 * directly as the AES key, so they must form a valid AES key length, and both methods need the
 * same key string for a round trip. Each method registers the provider, runs its cipher step while
 * holding a lock on the Cipher class, and turns the listed exceptions into a fallback return
 * value.
 */
package app.auth

import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Security
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.SecretKeySpec

class AesCipher {

    /**
     * Trims characters up to and including space from the Base64 input, decodes it, decrypts it,
     * and trims the decoded plaintext the same way.
     */
    fun decrypt(key: String, strToDecrypt: String?): String {
        // addProvider returns -1 without adding anything when the provider is already installed,
        // so registering on every call adds it only once.
        Security.addProvider(BouncyCastleProvider())
        try {

            var secretKey: SecretKeySpec? = null
            val out: String
            secretKey = SecretKeySpec(key.toByteArray(charset("UTF8")), "AES")
            var decipher: Cipher? = null


            val enc = strToDecrypt?.trim { it <= ' ' }?.toByteArray(charset("UTF8"))
            val enc_key = Base64.decode(enc)


            // Both methods lock the same Cipher class object, so at most one encrypt or decrypt
            // runs its cipher step at a time.
            synchronized(Cipher::class.java) {

                decipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                decipher!!.init(Cipher.DECRYPT_MODE, secretKey)
                // The buffer is sized before the padding is known, so it can be longer than the
                // plaintext: a 32-byte ciphertext holding 5 bytes of text leaves 27 trailing zero
                // bytes, which the trim below removes.
                val dec = ByteArray(decipher!!.getOutputSize(enc_key.size))
                // update writes from offset 0 and returns how many bytes it wrote, and doFinal
                // uses that count as its output offset so the last block follows directly.
                decipher!!.doFinal(dec, decipher!!.update(enc_key, 0, enc_key.size, dec, 0))

                // This trim also strips any leading or trailing spaces or control characters that
                // were part of the original plaintext.
                out = String(dec, Charsets.UTF_8).trim { it <= ' ' }
            }
            return out


        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        } catch (e: CryptoException) {
            e.printStackTrace()
        }

        // Reached only after one of the caught exceptions; exceptions of other types propagate to
        // the caller.
        return ""
    }

    /**
     * Encrypts the UTF-8 bytes of the text and returns the ciphertext as Base64, for example 5
     * bytes pad to one 16-byte block, which is 24 Base64 characters.
     */
    fun encrypt(strToEncrypt: String, secret_key: String): String? {

        Security.addProvider(BouncyCastleProvider())
        try {

            var secretKey: SecretKeySpec? = null
            secretKey = SecretKeySpec(secret_key.toByteArray(charset("UTF8")), "AES")
            var cipher: Cipher? = null


            val buff = strToEncrypt.toByteArray(charset("UTF8"))
            synchronized(Cipher::class.java) {
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
                cipher!!.init(Cipher.ENCRYPT_MODE, secretKey)
                val enc = ByteArray(cipher!!.getOutputSize(buff.size))
                cipher!!.doFinal(enc, cipher!!.update(buff, 0, buff.size, enc, 0))
                val enc_key = Base64.encode(enc)

                // Returning inside synchronized leaves encrypt directly and releases the lock.
                return String(enc_key, Charsets.UTF_8)
            }


        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        }

        // Null means one of the caught exceptions occurred.
        return null
    }

}
