package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout qr_success (banking.banglaQR.QRSuccessActivity). */
public class QrSuccessBinding extends LayoutBinding {
    public final TextView messageText;
    public final TextView cardText;
    public final TextView merchantNameText;
    public final TextView amountText;
    public final TextView refNoText;
    public final TextView approvalCodeText;
    public final TextView transactionIdText;

    public QrSuccessBinding(DataBindingComponent component, View root) {
        super(component, root);
        messageText = root.findViewById(R.id.message_text);
        cardText = root.findViewById(R.id.card_text);
        merchantNameText = root.findViewById(R.id.merchant_name_text);
        amountText = root.findViewById(R.id.amount_text);
        refNoText = root.findViewById(R.id.ref_no_text);
        approvalCodeText = root.findViewById(R.id.approval_code_text);
        transactionIdText = root.findViewById(R.id.transaction_id_text);
    }
}
