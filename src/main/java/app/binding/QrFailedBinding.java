package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout qr_failed (banking.banglaQR.QRFailedActivity). */
public class QrFailedBinding extends LayoutBinding {
    public final TextView refNoText;
    public final TextView fromAccountText;
    public final TextView toAccountText;
    public final TextView referenceText;
    public final TextView amountText;
    public final TextView dateText;
    public final TextView reasonLabel;
    public final TextView reasonText;

    public QrFailedBinding(DataBindingComponent component, View root) {
        super(component, root);
        refNoText = root.findViewById(R.id.ref_no_text);
        fromAccountText = root.findViewById(R.id.from_account_text);
        toAccountText = root.findViewById(R.id.to_account_text);
        referenceText = root.findViewById(R.id.reference_text);
        amountText = root.findViewById(R.id.amount_text);
        dateText = root.findViewById(R.id.date_text);
        reasonLabel = root.findViewById(R.id.reason_label);
        reasonText = root.findViewById(R.id.reason_text);
    }
}
