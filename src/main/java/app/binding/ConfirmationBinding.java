package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

/** Binding of layout confirmation_details: the top-up summary of BillsPay.MobileRechargeNew. */
public class ConfirmationBinding extends LayoutBinding {
    public final RecyclerView summaryList;
    public final Button confirmButton;

    public ConfirmationBinding(DataBindingComponent component, View root) {
        super(component, root);
        summaryList = root.findViewById(R.id.summary_list);
        confirmButton = root.findViewById(R.id.confirm_button);
    }
}
