package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout transfer_success, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class SummaryExtendedBindingImpl extends LayoutBinding {
    public SummaryExtendedBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
