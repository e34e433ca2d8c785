package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * What the hand-written bindings of this package share (the data-binding compiler would write it into each):
 * their layouts declare no variables, so there is nothing to execute or observe; the views are read once.
 */
public abstract class LayoutBinding extends ViewDataBinding {
    protected LayoutBinding(Object component, View root) {
        super(component, root, 0);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
