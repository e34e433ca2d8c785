package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The ImageRowBinding that the mapper creates for layout fragment_school_payment_home. */
public class ImageRowBindingImpl extends ImageRowBinding {
    public ImageRowBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
