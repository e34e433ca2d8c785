package app.config;

import java.text.DecimalFormat;

/** The app's settings: the bank server's address and keys, the version it reports, and the amount/account formats. */
public class AppConfig {

    /** The bank server; the system property tbl.baseUrl points it elsewhere (tests: a stub server on localhost). */
    public static String baseUrl = System.getProperty("tbl.baseUrl", "http://localhost:8080/");
    /** The outer layer's AES key (its UTF-8 bytes: 32 of them). */
    public static String apiKey = "tbl-outer-layer-key-2026-aes-256";
    /** The key exchange's prime modulus, hex (the 1536-bit MODP group of RFC 3526). */
    public static String keyBlob = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA237327FFFFFFFFFFFFFFFF";
    public static String version = "1";
    public static String versionTag = "1.0";

    /** "1234567.5" -> "1,234,567.50"; what is not a number is returned as it came. */
    public static String formatAmount(String amount) {
        try {
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(amount.replace(",", "").trim()));
        } catch (RuntimeException e) {
            return amount;
        }
    }

    /** Shows the first and last four digits of an account or card number and stars the rest. */
    public static String maskAccount(String account) {
        if (account == null || account.length() <= 8) {
            return account;
        }
        StringBuilder masked = new StringBuilder(account.substring(0, 4));
        for (int i = 4; i < account.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(account.substring(account.length() - 4)).toString();
    }
}
