package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout details_single_item: one label and value row of a summary list (adapters2.ItemListAdapter). */
public class ItemSummaryBinding extends LayoutBinding {
    public final TextView labelText;
    public final TextView valueText;

    public ItemSummaryBinding(DataBindingComponent component, View root) {
        super(component, root);
        labelText = root.findViewById(R.id.label_text);
        valueText = root.findViewById(R.id.value_text);
    }

    public static ItemSummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.details_single_item, root, attachToRoot, null);
    }
}
