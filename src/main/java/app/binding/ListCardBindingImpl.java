package app.binding;

import android.view.View;

import com.zenneto.tbl.R;

// Binds layout activity_benefit_partner (tag "layout/activity_benefit_partner_0"), as DataBinderMapperImpl maps it.
public class ListCardBindingImpl extends ListCardBinding {

    public ListCardBindingImpl(Object bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.home_button), root.findViewById(R.id.partner_list));
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
