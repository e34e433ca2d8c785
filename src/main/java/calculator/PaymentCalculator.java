package calculator;

/** The calculator that app.util.PaymentPresenter is given. */
public interface PaymentCalculator {
}
