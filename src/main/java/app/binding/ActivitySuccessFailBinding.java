package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout activity_success_fail, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class ActivitySuccessFailBinding extends LayoutBinding {
    public ActivitySuccessFailBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
