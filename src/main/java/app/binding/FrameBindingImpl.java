package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout activity_account_opening, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class FrameBindingImpl extends LayoutBinding {
    public FrameBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
    }
}
