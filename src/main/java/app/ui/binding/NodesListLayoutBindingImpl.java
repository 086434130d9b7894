/*
 * Maps two slots, the root SwipeRefreshLayout in slot 0 and node_container in slot 1, then casts
 * them and hands them to the base constructor. Nothing is bound by expression, so the dirty flag
 * only records whether a rebind is pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import services.singularity.securepass.R;

/**
 * Binding for nodes_list_layout: the SwipeRefreshLayout root and the site cards' container.
 */
public class NodesListLayoutBindingImpl extends NodesListLayoutBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only node_container needs an entry; the root reaches slot 0 without one.
        sViewsWithIds.put(R.id.node_container, 1);
    }

    /**
     * -1 marks the binding as pending from construction.
     */
    private long mDirtyFlags = -1L;

    public NodesListLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private NodesListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (SwipeRefreshLayout) bindings[0], (LinearLayout) bindings[1]);
        // swipeRefresh is the root, so this clears the root's tag before setRootTag ties the
        // binding to it.
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
}
