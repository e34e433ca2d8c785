package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout activity_mobile_recharge_new (BillsPay.MobileRechargeNew): its form and its summary are included layouts. */
public class MobileRechargeBinding extends LayoutBinding {
    public final RelativeLayout rootLayout;
    public final ImageView progressOverlay;
    public final ProgressBar progressBar;
    public final ProfileBinding formLayout;
    public final ConfirmationBinding confirmLayout;

    public MobileRechargeBinding(DataBindingComponent component, View root) {
        super(component, root);
        rootLayout = root.findViewById(R.id.root_layout);
        progressOverlay = root.findViewById(R.id.progress_overlay);
        progressBar = root.findViewById(R.id.progress_bar);
        formLayout = (ProfileBinding) bind(component, root.findViewById(R.id.form_layout), R.layout.mobile_recharge_content);
        confirmLayout = (ConfirmationBinding) bind(component, root.findViewById(R.id.confirm_layout), R.layout.confirmation_details);
    }
}
