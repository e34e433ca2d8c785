package app.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps an amount field to a plain amount: digits with at most one point and two decimals. */
public class AmountTextWatcher implements TextWatcher {

    public void attach(EditText field) {
        field.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String amount = s.toString().replaceAll("[^0-9.]", "");
        int point = amount.indexOf('.');
        if (point >= 0) {
            String decimals = amount.substring(point + 1).replace(".", "");
            amount = amount.substring(0, point + 1) + decimals.substring(0, Math.min(2, decimals.length()));
        }
        if (!amount.equals(s.toString())) {
            s.replace(0, s.length(), amount);
        }
    }
}
