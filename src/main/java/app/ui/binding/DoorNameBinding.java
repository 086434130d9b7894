/*
 * Gives typed access to a card and its door-name text view as public fields. A subclass
 * constructor fills them and passes the binding component, root view and local field count to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class DoorNameBinding extends ViewDataBinding {

    public final CardView cardView;

    public final TextView doorNameText;

    protected DoorNameBinding(Object _bindingComponent, View root, int localFieldCount, CardView cardView, TextView doorNameText) {
        super(_bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.doorNameText = doorNameText;
    }
}
