package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout fragment_account_opening, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class FragmentAccountOpeningBinding extends LayoutBinding {
    public FragmentAccountOpeningBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
