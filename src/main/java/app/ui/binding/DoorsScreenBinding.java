package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Screen made of three included layouts plus a container. Views inside the includes are reached
 * through their own bindings, not through fields on this type.
 */
public abstract class DoorsScreenBinding extends ViewDataBinding {

    public final ToolbarHomeBinding toolbarBinding;

    public final RecyclerListBinding doorsList;

    public final LinearLayout doorsListContainer;

    public final NavHeaderBinding nodeCardBinding;

    protected DoorsScreenBinding(Object _bindingComponent, View root, int localFieldCount, ToolbarHomeBinding toolbarBinding, RecyclerListBinding doorsList, LinearLayout doorsListContainer, NavHeaderBinding nodeCardBinding) {
        super(_bindingComponent, root, localFieldCount);
        this.toolbarBinding = toolbarBinding;
        this.doorsList = doorsList;
        this.doorsListContainer = doorsListContainer;
        this.nodeCardBinding = nodeCardBinding;
    }
}
