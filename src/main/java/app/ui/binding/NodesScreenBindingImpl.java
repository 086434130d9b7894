/*
 * Drives a nodes screen whose root includes a toolbar, a top node card and a nodes list, keeping
 * their bindings in step with its own. The constructor takes the child bindings that mapBindings
 * built from the include table, marks each as contained, and invalidates all. hasPendingBindings,
 * invalidateAll and executeBindings then visit toolbar, content and nodeSection in that order.
 * Only the dirty flag lives here; all view work happens in the children.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import services.singularity.securepass.R;

public class NodesScreenBindingImpl extends NodesScreenBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new IncludedLayouts(4);
        // Index 0 includes toolbar_home, node_card_top and nodes_list_layout into slots 1, 2 and
        // 3, so the constructor must cast those slots to the matching binding types.
        sIncludes.setIncludes(0
            , new String[] {"toolbar_home", "node_card_top", "nodes_list_layout"}
            , new int[] {1, 2, 3}
            , new int[]{R.layout.toolbar_home, R.layout.node_card_top, R.layout.nodes_list_layout});
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;
    public NodesScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NodesScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, so slot 3 (the nodes list) comes before
        // slot 1 (the toolbar) and slot 2 (the card).
        super(bindingComponent, root, 3
            , (LinearLayout) bindings[0]
            , (NodesListLayoutBinding) bindings[3]
            , (ToolbarHomeBinding) bindings[1]
            , (NodeCardTopBinding) bindings[2]
            );
        this.rootLayout.setTag(null);
        // Each child is linked to this binding as its container.
        this.setContainedBinding(this.nodeSection);
        this.setContainedBinding(this.toolbar);
        this.setContainedBinding(this.content);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Children run after the flag is cleared, so executing this binding also brings each
        // included layout up to date.
        executeBindingsOn(this.toolbar);
        executeBindingsOn(this.content);
        executeBindingsOn(this.nodeSection);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Any pending child makes the whole screen pending, even when its own flag is clear.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        if (this.content.hasPendingBindings()) {
            return true;
        }
        if (this.nodeSection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting 8 marks this binding dirty; all three children are invalidated before a
            // single rebind request.
            mDirtyFlags = 8L;
        }
        this.toolbar.invalidateAll();
        this.content.invalidateAll();
        this.nodeSection.invalidateAll();
        requestRebind();
    }

}
