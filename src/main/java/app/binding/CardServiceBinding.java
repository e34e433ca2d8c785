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

/** Binding of layout fragment_debit_card_service (cardservice.CardServiceFragment). */
public class CardServiceBinding extends LayoutBinding {
    public final ImageView backButton;
    public final TextView headerTitle;
    public final RadioGroup serviceTypeRadioGroup;
    public final Spinner cardSpinner;
    public final Spinner cardExpirySpinnerId;
    public final LinearLayout newPinLayout;
    public final EditText newPinInput;
    public final LinearLayout confirmPinLayout;
    public final EditText confirmPinInput;
    public final LinearLayout blockReasonLayout;
    public final EditText blockReasonInput;
    public final ImageView smsChannelIcon;
    public final ImageView emailChannelIcon;
    public final Button submitButton;

    public CardServiceBinding(DataBindingComponent component, View root) {
        super(component, root);
        backButton = root.findViewById(R.id.back_button);
        headerTitle = root.findViewById(R.id.header_title);
        serviceTypeRadioGroup = root.findViewById(R.id.service_type_radio_group);
        cardSpinner = root.findViewById(R.id.card_spinner);
        cardExpirySpinnerId = root.findViewById(R.id.card_expiry_spinner_id);
        newPinLayout = root.findViewById(R.id.new_pin_layout);
        newPinInput = root.findViewById(R.id.new_pin_input);
        confirmPinLayout = root.findViewById(R.id.confirm_pin_layout);
        confirmPinInput = root.findViewById(R.id.confirm_pin_input);
        blockReasonLayout = root.findViewById(R.id.block_reason_layout);
        blockReasonInput = root.findViewById(R.id.block_reason_input);
        smsChannelIcon = root.findViewById(R.id.sms_channel_icon);
        emailChannelIcon = root.findViewById(R.id.email_channel_icon);
        submitButton = root.findViewById(R.id.submit_button);
    }
}
