/*
 * Exposes a doors screen as three nested bindings (toolbar, node card and doors list) plus the
 * LinearLayout that holds them. Callers reach each included layout's views through the child
 * binding's own fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class DoorsScreenBinding extends ViewDataBinding {

    public final NodeCardTopBinding nodeCardBinding;

    public final RecyclerListBinding doorsList;

    public final LinearLayout doorsListContainer;

    public final ToolbarHomeBinding toolbarBinding;

    protected DoorsScreenBinding(Object _bindingComponent, View root, int localFieldCount, NodeCardTopBinding nodeCardBinding, RecyclerListBinding doorsList, LinearLayout doorsListContainer, ToolbarHomeBinding toolbarBinding) {
        super(_bindingComponent, root, localFieldCount);
        this.nodeCardBinding = nodeCardBinding;
        this.doorsList = doorsList;
        this.doorsListContainer = doorsListContainer;
        this.toolbarBinding = toolbarBinding;
    }
}
