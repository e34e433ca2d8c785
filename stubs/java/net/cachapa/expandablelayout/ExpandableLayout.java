package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * STAND-IN for net.cachapa's ExpandableLayout, which no registry serves: a layout that shows (expands) or hides
 * (collapses) its content, without the animation; it starts collapsed. merchant.TransactionAdapter calls it by the
 * library's obfuscated names: c() collapses (a merchant without disputes sees no dispute button), e() expands.
 */
public class ExpandableLayout extends FrameLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Collapses: the content is hidden. */
    public void c() {
        setVisibility(GONE);
    }

    /** Expands: the content is shown. */
    public void e() {
        setVisibility(VISIBLE);
    }
}
