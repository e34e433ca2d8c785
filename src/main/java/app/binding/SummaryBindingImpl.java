package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout transfer_failed, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class SummaryBindingImpl extends LayoutBinding {
    public SummaryBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
