/*
 * Exposes a nodes screen as its root LinearLayout plus three nested bindings: toolbar, a
 * NodeCardTopBinding in content and a NodesListLayoutBinding in nodeSection. Each is reachable
 * through its own public field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class NodesScreenBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;

    public final NodesListLayoutBinding nodeSection;

    public final ToolbarHomeBinding toolbar;

    public final NodeCardTopBinding content;

    protected NodesScreenBinding(Object _bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, NodesListLayoutBinding nodeSection, ToolbarHomeBinding toolbar, NodeCardTopBinding content) {
        super(_bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.nodeSection = nodeSection;
        this.toolbar = toolbar;
        this.content = content;
    }
}
