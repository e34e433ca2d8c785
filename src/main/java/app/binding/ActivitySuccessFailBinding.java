package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenneto.tbl.R;

/** Binding of layout activity_success_fail: the result screen com.zenneto.tbl.SuccessFailedActivity. */
public class ActivitySuccessFailBinding extends LayoutBinding {
    public final TextView messageText;
    public final TextView detailsText;
    public final Button doneButton;

    public ActivitySuccessFailBinding(DataBindingComponent component, View root) {
        super(component, root);
        messageText = root.findViewById(R.id.message_text);
        detailsText = root.findViewById(R.id.details_text);
        doneButton = root.findViewById(R.id.done_button);
    }
}
