package callback;

/** The callback that app.util.PaymentPresenter hands a payment's result to (nothing calls it yet). */
public interface ResultCallback {
}
