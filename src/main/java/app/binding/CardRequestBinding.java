package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout activity_shinik_card_request (banking.cardRequest.ShinikCardRequestActivity). */
public class CardRequestBinding extends LayoutBinding {
    public final ImageView backButton;
    public final TextView titleText;
    public final TextView accountNameText;
    public final TextView accountNoText;
    public final TextView balanceText;
    public final EditText mobileInput;
    public final EditText emailInput;
    public final Spinner designationSpinner;
    public final Spinner branchSpinner;
    public final EditText remarksInput;
    public final ImageView photoImage;
    public final LinearLayout photoHintLayout;
    public final ImageView cameraButton;
    public final Button submitButton;

    public CardRequestBinding(DataBindingComponent component, View root) {
        super(component, root);
        backButton = root.findViewById(R.id.back_button);
        titleText = root.findViewById(R.id.title_text);
        accountNameText = root.findViewById(R.id.account_name_text);
        accountNoText = root.findViewById(R.id.account_no_text);
        balanceText = root.findViewById(R.id.balance_text);
        mobileInput = root.findViewById(R.id.mobile_input);
        emailInput = root.findViewById(R.id.email_input);
        designationSpinner = root.findViewById(R.id.designation_spinner);
        branchSpinner = root.findViewById(R.id.branch_spinner);
        remarksInput = root.findViewById(R.id.remarks_input);
        photoImage = root.findViewById(R.id.photo_image);
        photoHintLayout = root.findViewById(R.id.photo_hint_layout);
        cameraButton = root.findViewById(R.id.camera_button);
        submitButton = root.findViewById(R.id.submit_button);
    }
}
