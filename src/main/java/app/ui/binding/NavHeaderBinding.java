/*
 * Abstract holder for a navigation header: a logo ImageView, a LinearLayout container and two
 * TextViews, one named for a name and one for a mobile number. The protected constructor assigns
 * them in argument order and passes the binding component, root and local field count to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class NavHeaderBinding extends ViewDataBinding {

    public final ImageView logoImage;

    public final LinearLayout headerContainer;

    public final TextView headerName;

    public final TextView headerMobile;

    protected NavHeaderBinding(Object _bindingComponent, View root, int localFieldCount, ImageView logoImage, LinearLayout headerContainer, TextView headerName, TextView headerMobile) {
        super(_bindingComponent, root, localFieldCount);
        this.logoImage = logoImage;
        this.headerContainer = headerContainer;
        this.headerName = headerName;
        this.headerMobile = headerMobile;
    }
}
