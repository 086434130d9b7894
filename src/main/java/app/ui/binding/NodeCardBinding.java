/*
 * Exposes a node card's three TextViews (nodeName, idCardText and inviteVisitorText) as public
 * fields. A subclass passes them in with the binding component, root view and local field count.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class NodeCardBinding extends ViewDataBinding {

    public final TextView nodeName;

    public final TextView idCardText;

    public final TextView inviteVisitorText;

    protected NodeCardBinding(Object _bindingComponent, View root, int localFieldCount, TextView nodeName, TextView idCardText, TextView inviteVisitorText) {
        super(_bindingComponent, root, localFieldCount);
        this.nodeName = nodeName;
        this.idCardText = idCardText;
        this.inviteVisitorText = inviteVisitorText;
    }
}
