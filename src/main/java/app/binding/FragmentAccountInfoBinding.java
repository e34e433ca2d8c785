package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout fragment_account_info, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class FragmentAccountInfoBinding extends LayoutBinding {
    public FragmentAccountInfoBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
