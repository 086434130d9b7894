/*
 * Maps a node card layout into NodeCardBinding. mapBindings collects four views: slots 1 to 3,
 * found by id, become the three TextViews, and slot 0, the CardView root, is held in a private
 * field. With nothing bound, executeBindings only clears the dirty flag that invalidateAll sets.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class NodeCardBindingImpl extends NodeCardBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final androidx.cardview.widget.CardView mboundView0;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.node_name, 1);
        sViewsWithIds.put(R.id.id_card, 2);
        // The ids node_name, id_card and invite_visitor take slots 1, 2 and 3, matching the order
        // of NodeCardBinding's constructor parameters.
        sViewsWithIds.put(R.id.invite_visitor, 3);
    }

    private long mDirtyFlags = -1L;
    public NodeCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NodeCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        // The root card is not a field of the base class, so it stays private here, and its tag is
        // cleared once mapped.
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks the card pending until executeBindings sets it back to 0.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
