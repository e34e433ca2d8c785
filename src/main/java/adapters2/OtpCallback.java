/*
 * Callback contract for an OTP request: OTP id or error, progress-bar and logout signals.
 */
package adapters2;

public interface OtpCallback {
    void onOtpId(String otpId);
    void onError(String message);

    void hideProgressbar();

    void onLogOut();

    void showProgressbar();
}
