package calculator;

/** The calculator that app.util.PaymentPresenter is given (nothing calls it yet). */
public interface PaymentCalculator {
}
