package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

// The binding of the "Benefits & Partners" menu (layout activity_benefit_partner): its list and home button.
public abstract class ListCardBinding extends ViewDataBinding {
    @NonNull
    public final ImageView homeButton;
    @NonNull
    public final ListView partnerList;

    protected ListCardBinding(Object bindingComponent, View root, int localFieldCount, ImageView homeButton,
                              ListView partnerList) {
        super(bindingComponent, root, localFieldCount);
        this.homeButton = homeButton;
        this.partnerList = partnerList;
    }
}
