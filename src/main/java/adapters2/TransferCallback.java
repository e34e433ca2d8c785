/*
 * Receives transfer results, errors, progress bar toggles and logout requests.
 */
package adapters2;

public interface TransferCallback {
    void onSuccess(String message);
    void onError(String message);

    void hideProgressbar();

    void onLogOut();

    void showProgressbar();
}
