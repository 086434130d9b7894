/*
 * Binds the home toolbar layout. mapBindings fills four slots from the inflated tree: slots 1 to 3
 * go to the base constructor as two ImageViews and a TextView, and the Toolbar root is kept in a
 * private field. With no bound expressions, dirtyFlags only tracks whether a rebind is pending
 * between invalidateAll and executeBindings.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class ToolbarHomeBindingImpl extends ToolbarHomeBinding {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();

    static {
        // Slots 1 to 3 line up with navBarButton, toolbarLogo and versionInfo in the constructor.
        viewIdsMap.put(R.id.img_navBar, 1);
        viewIdsMap.put(R.id.toolbar_logo, 2);
        viewIdsMap.put(R.id.version_info, 3);
    }

    // views
    @NonNull
    private final Toolbar toolbar;

    /**
     * Starts at -1, so the binding counts as pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public ToolbarHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the Toolbar root plus three id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdsMap));
    }
    
    private ToolbarHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );

        // Slot 0 is the Toolbar root. It is kept privately because the base class has no field for
        // it.
        this.toolbar = (Toolbar) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to it.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound by expression, so this only clears the flag.
            this.dirtyFlags = 0;
        }
        
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero flag, whether -1 or 1, means a pass is still due.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set to 1 under the lock; requestRebind is then called outside it, so the lock is not
            // held while scheduling.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
}
