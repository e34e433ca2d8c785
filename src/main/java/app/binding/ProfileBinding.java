package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout mobile_recharge_content: the top-up form of BillsPay.MobileRechargeNew. */
public abstract class ProfileBinding extends LayoutBinding {
    public final TextView hintLabel;
    public final Spinner genderSpinner;
    public final TextView titleLabel;
    public final EditText phoneInput;
    public final ImageView iconView;
    public final ImageView coverAvatarView;
    public final EditText addressInput;
    public final ImageView avatarView;
    public final EditText emailInput;
    public final EditText nameInput;
    public final EditText noteInput;
    public final Button saveButton;

    protected ProfileBinding(DataBindingComponent component, View root) {
        super(component, root);
        hintLabel = root.findViewById(R.id.hint_label);
        genderSpinner = root.findViewById(R.id.gender_spinner);
        titleLabel = root.findViewById(R.id.title_label);
        phoneInput = root.findViewById(R.id.phone_input);
        iconView = root.findViewById(R.id.icon_view);
        coverAvatarView = root.findViewById(R.id.cover_avatar_view);
        addressInput = root.findViewById(R.id.address_input);
        avatarView = root.findViewById(R.id.avatar_view);
        emailInput = root.findViewById(R.id.email_input);
        nameInput = root.findViewById(R.id.name_input);
        noteInput = root.findViewById(R.id.note_input);
        saveButton = root.findViewById(R.id.save_button);
    }
}
