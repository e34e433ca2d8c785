package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout fragment_account_opening_home, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class FragmentAccountOpeningHomeBinding extends LayoutBinding {
    public FragmentAccountOpeningHomeBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
