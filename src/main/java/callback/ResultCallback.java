package callback;

/** The callback that app.util.PaymentPresenter hands a payment's result to. */
public interface ResultCallback {
}
