package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The ProfileBinding that the mapper creates for layout mobile_recharge_content. */
public class ProfileBindingImpl extends ProfileBinding {
    public ProfileBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
