package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Screen combining a toolbar, a node card and a nodes list, all included layouts, inside a
 * LinearLayout root.
 */
public abstract class NodesScreenBinding extends ViewDataBinding {

    public final LinearLayout nodesContainer;

    public final NodesListLayoutBinding nodesList;

    public final NavHeaderBinding nodeCardBinding;

    public final ToolbarHomeBinding toolbarBinding;

    protected NodesScreenBinding(Object _bindingComponent, View root, int localFieldCount, LinearLayout nodesContainer, NodesListLayoutBinding nodesList, NavHeaderBinding nodeCardBinding, ToolbarHomeBinding toolbarBinding) {
        super(_bindingComponent, root, localFieldCount);
        this.nodesContainer = nodesContainer;
        this.nodesList = nodesList;
        this.nodeCardBinding = nodeCardBinding;
        this.toolbarBinding = toolbarBinding;
    }
}
