/*
 * Gives the site list screen typed access to its two views, filled once by
 * NodesListLayoutBindingImpl.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The list of site cards, under a pull-to-refresh.
 */
public abstract class NodesListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final LinearLayout nodeContainer;

    /**
     * swipeRefresh is the layout root itself, which the Impl passes from slot 0.
     */
    protected NodesListLayoutBinding(Object bindingComponent, View root, int localFieldCount,
                                     SwipeRefreshLayout swipeRefresh, LinearLayout nodeContainer) {
        super(bindingComponent, root, localFieldCount);
        this.swipeRefresh = swipeRefresh;
        this.nodeContainer = nodeContainer;
    }
}
