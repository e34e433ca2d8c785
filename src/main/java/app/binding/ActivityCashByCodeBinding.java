package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout activity_cash_by_code, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class ActivityCashByCodeBinding extends LayoutBinding {
    public ActivityCashByCodeBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
