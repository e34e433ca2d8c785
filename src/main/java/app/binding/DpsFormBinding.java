package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout dps_form (dps.AccountFragment). */
public class DpsFormBinding extends LayoutBinding {
    public final ImageView btnBack;
    public final TextView tvHeader;
    public final Spinner spinnerFromAccount;
    public final TextView tvBalance;
    public final RadioGroup rgCategory;
    public final EditText etBranch;
    public final LinearLayout layoutProduct;
    public final Spinner spinnerProduct;
    public final LinearLayout layoutTenure;
    public final Spinner spinnerTenure;
    public final Spinner spinnerAmount;
    public final LinearLayout layoutMaturity;
    public final TextView tvMaturityAmount;
    public final ImageView ivSms;
    public final ImageView ivEmail;
    public final Button btnNext;

    public DpsFormBinding(DataBindingComponent component, View root) {
        super(component, root);
        btnBack = root.findViewById(R.id.btn_back);
        tvHeader = root.findViewById(R.id.tv_header);
        spinnerFromAccount = root.findViewById(R.id.spinner_from_account);
        tvBalance = root.findViewById(R.id.tv_balance);
        rgCategory = root.findViewById(R.id.rg_category);
        etBranch = root.findViewById(R.id.et_branch);
        layoutProduct = root.findViewById(R.id.layout_product);
        spinnerProduct = root.findViewById(R.id.spinner_product);
        layoutTenure = root.findViewById(R.id.layout_tenure);
        spinnerTenure = root.findViewById(R.id.spinner_tenure);
        spinnerAmount = root.findViewById(R.id.spinner_amount);
        layoutMaturity = root.findViewById(R.id.layout_maturity);
        tvMaturityAmount = root.findViewById(R.id.tv_maturity_amount);
        ivSms = root.findViewById(R.id.iv_sms);
        ivEmail = root.findViewById(R.id.iv_email);
        btnNext = root.findViewById(R.id.btn_next);
    }
}
