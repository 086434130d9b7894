/*
 * Binds a layout whose LinearLayout root holds one RecyclerView, exposed through
 * RecyclerListBinding's recyclerView field. mapBindings fills a two-slot array from the view tree.
 * The constructor passes slot 1 up and keeps slot 0 itself. The dirty-flag methods only track
 * whether a rebind is pending, since no data is bound.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import services.singularity.securepass.R;

public class MembershipListBindingImpl extends RecyclerListBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final LinearLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The MembershipListRecyclerView id maps to slot 1, the slot the constructor casts to
        // RecyclerView.
        sViewsWithIds.put(R.id.MembershipListRecyclerView, 1);
    }

    private long mDirtyFlags = -1L;
    public MembershipListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private MembershipListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        // RecyclerListBinding has no field for the root LinearLayout, so it is kept privately here
        // and its tag is cleared after mapping.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            // A single flag value is set here; executeBindings resets it to 0.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
