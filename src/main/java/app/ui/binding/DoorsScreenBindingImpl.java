/*
 * Drives a doors screen whose root layout includes three child layouts, so one binding keeps them
 * all in step. The constructor takes the child bindings that mapBindings built from the include
 * table, registers each as contained, and invalidates everything. Invalidating, checking for
 * pending work and executing bindings all fan out to the children in the same order: toolbar, node
 * card, doors list.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import services.singularity.securepass.R;

public class DoorsScreenBindingImpl extends DoorsScreenBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(4);
        // Layout index 0 includes toolbar_home, node_card_top and doors_list_layout, whose
        // bindings fill slots 1, 2 and 3 of the four-slot array.
        sIncludes.setIncludes(0
            , new String[] {"toolbar_home", "node_card_top", "doors_list_layout"}
            , new int[] {1, 2, 3}
            , new int[]{R.layout.toolbar_home, R.layout.node_card_top, R.layout.doors_list_layout});
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;
    public DoorsScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DoorsScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, so slot 2 (card) and slot 3 (list) come
        // before slot 0 (the root container) and slot 1 (toolbar).
        super(bindingComponent, root, 3
            , (NodeCardTopBinding) bindings[2]
            , (RecyclerListBinding) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (ToolbarHomeBinding) bindings[1]
            );
        // Each child binding is linked to this one as its container.
        this.setContainedBinding(this.nodeCardBinding);
        this.setContainedBinding(this.doorsList);
        this.doorsListContainer.setTag(null);
        this.setContainedBinding(this.toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Each child runs through executeBindingsOn after this binding's own flag is cleared, so
        // one pass updates the whole screen.
        executeBindingsOn(this.toolbarBinding);
        executeBindingsOn(this.nodeCardBinding);
        executeBindingsOn(this.doorsList);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The screen counts as pending if its own flag or any child's is set; the first true ends
        // the checks.
        if (this.toolbarBinding.hasPendingBindings()) {
            return true;
        }
        if (this.nodeCardBinding.hasPendingBindings()) {
            return true;
        }
        if (this.doorsList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks this binding dirty; each child is invalidated too before one
            // rebind is requested for the screen.
            mDirtyFlags = 8L;
        }
        this.toolbarBinding.invalidateAll();
        this.nodeCardBinding.invalidateAll();
        this.doorsList.invalidateAll();
        requestRebind();
    }

}
