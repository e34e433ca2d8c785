package helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a mobile number field: once its first three digits are typed it reports the operator that the prefix
 * belongs to (as BillsPay.MobileRechargeNew.setOperator names them), or "" when no operator has that prefix.
 */
public class TextChangeWatcher implements TextWatcher {

    private final TextChangeListener listener;

    public TextChangeWatcher(TextChangeListener listener) {
        this.listener = listener;
    }

    /** The operator of a number's prefix, or "". */
    private static String operatorOf(String number) {
        switch (number.length() < 3 ? "" : number.substring(0, 3)) {
            case "013":
            case "017":
                return "Grameen Phone";
            case "014":
            case "019":
                return "Banglalink";
            case "018":
                return "Robi";
            case "015":
                return "Teletalk";
            case "016":
                return "Airtel";
            default:
                return "";
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() >= 3) {
            listener.onTextChanged(operatorOf(s.toString()));
        }
    }
}
