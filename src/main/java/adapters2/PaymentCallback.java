/*
 * Callback contract for a payment balance lookup: balance with charge and VAT strings, errors,
 * progress and logout.
 */
package adapters2;

public interface PaymentCallback {
    void onError(String message);
    void onBalance(Double balance, String charge, String vat);

    void hideProgressbar();

    void onLogOut();

    void showProgressbar();
}
