package app.config;

import java.text.DecimalFormat;

/** The app's settings: the bank server's address and keys, the version it reports, and the amount/account formats. */
public class AppConfig {

    /** The bank server; the system property tbl.baseUrl points it elsewhere (tests: a stub server on localhost). */
    public static String baseUrl = System.getProperty("tbl.baseUrl", "http://localhost:8080/");
    public static String apiKey = "tbl-outer-layer-key";
    public static String keyBlob = "tbl-key-exchange";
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
