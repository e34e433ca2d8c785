package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout dialog_dispute_confirm: the dispute remark dialog (merchant.MerchantRemarkDialog). */
public class RemarkDialogBinding extends LayoutBinding {
    public final EditText remarkInput;
    public final Button submitButton;

    public RemarkDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        remarkInput = root.findViewById(R.id.remark_input);
        submitButton = root.findViewById(R.id.submit_button);
    }
}
