package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout fragment_fdr_opening, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class SettingsFormBindingImpl extends LayoutBinding {
    public SettingsFormBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
