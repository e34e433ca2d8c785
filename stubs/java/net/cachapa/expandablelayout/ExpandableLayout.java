package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * STAND-IN for net.cachapa's ExpandableLayout, which no registry serves: a layout that shows (expands) or hides
 * (collapses) its content, without the animation; it starts collapsed. merchant.TransactionAdapter collapses it for a
 * merchant without disputes (no dispute button).
 */
public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Collapses: the content is hidden. */
    public void collapse() {
        setVisibility(GONE);
    }

    /** Expands: the content is shown. */
    public void expand() {
        setVisibility(VISIBLE);
    }
}
