package auth;

/** A screen that shows the fingerprint prompt (helper.FingerprintFragment) and can take it down. */
public interface OperatorSheet {

    void cancelFingerprintPrompt();
}
