package ui;

/** The screen that app.util.PaymentPresenter presents to (nothing calls it yet). */
public interface PaymentView {
}
