package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

/** Binding of layout activity_qrstatement (banking.qrPayment.QRPaymentHistory). */
public class PaymentHistoryBinding extends LayoutBinding {
    public final RecyclerView historyList;

    public PaymentHistoryBinding(DataBindingComponent component, View root) {
        super(component, root);
        historyList = root.findViewById(R.id.history_list);
    }
}
