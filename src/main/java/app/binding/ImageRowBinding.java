package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout fragment_school_payment_home: the school fees row of app.altevik.AlteVikFragment. */
public abstract class ImageRowBinding extends LayoutBinding {
    public final LinearLayout rowLayout;
    public final TextView labelView;
    public final ImageView rightImage;

    protected ImageRowBinding(DataBindingComponent component, View root) {
        super(component, root);
        rowLayout = root.findViewById(R.id.row_layout);
        labelView = root.findViewById(R.id.label_view);
        rightImage = root.findViewById(R.id.right_image);
    }
}
