package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Screen combining a toolbar, a node card and a nodes list, all included layouts, inside a
 * LinearLayout root.
 */
public abstract class NodesScreenBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;

    public final NodesListLayoutBinding nodeSection;

    public final NavHeaderBinding toolbar;

    public final ToolbarHomeBinding content;

    protected NodesScreenBinding(Object _bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, NodesListLayoutBinding nodeSection, NavHeaderBinding toolbar, ToolbarHomeBinding content) {
        super(_bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.nodeSection = nodeSection;
        this.toolbar = toolbar;
        this.content = content;
    }
}
