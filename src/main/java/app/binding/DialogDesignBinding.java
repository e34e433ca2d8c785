package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout dialog_design, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class DialogDesignBinding extends LayoutBinding {
    public DialogDesignBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
