/*
 * Holds a payment view, a PaymentCalculator and a ResultCallback, given at construction, plus a
 * handler on the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

import calculator.PaymentCalculator;

import ui.PaymentView;

public final class PaymentPresenter {
    private final PaymentCalculator calculator;
    private final ResultCallback callback;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PaymentView view;

    public PaymentPresenter(PaymentView view, PaymentCalculator calculator, ResultCallback callback) {
        this.view = view;
        this.calculator = calculator;
        this.callback = callback;
    }

}
