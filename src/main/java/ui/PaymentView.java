package ui;

/** The screen that app.util.PaymentPresenter presents to. */
public interface PaymentView {
}
