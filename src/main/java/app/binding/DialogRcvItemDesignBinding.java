package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout dialog_rcv_item_design, which com.zenneto.tbl.DataBinderMapperImpl maps; no code reads its views. */
public class DialogRcvItemDesignBinding extends LayoutBinding {
    public DialogRcvItemDesignBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
