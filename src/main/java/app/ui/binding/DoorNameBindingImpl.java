/*
 * Builds a DoorNameBinding from an inflated view tree. mapBindings collects the root and the
 * door_name view into a two-slot array, and the private constructor casts those slots into the
 * base fields. No values are bound, so the dirty-flag methods only record whether a rebind is
 * pending, and executeBindings just clears that state.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class DoorNameBindingImpl extends DoorNameBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 of the bindings array holds the door_name view; slot 0 is the root, which the
        // constructor casts to CardView.
        sViewsWithIds.put(R.id.door_name, 1);
    }

    /**
     * Starts at -1, with every bit set, so a new binding reports pending work until
     * executeBindings sets it to 0.
     */
    private long mDirtyFlags = -1L;
    public DoorNameBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DoorNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CardView) bindings[0]
            , (TextView) bindings[1]
            );
        this.cardView.setTag(null);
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
            // Only the value 1 is used here; any nonzero value makes hasPendingBindings return
            // true until executeBindings runs.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
