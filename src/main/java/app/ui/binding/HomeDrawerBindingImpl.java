/*
 * Concrete drawer binding. Its static tables tell ViewDataBinding.mapBindings to fill a three-slot
 * array from the root: slot 0 holds the DrawerLayout, slot 1 the binding for the included
 * home_wrapper layout and slot 2 the nav_view. The constructor casts those slots into the parent's
 * fields, links the nested binding and marks everything dirty. Running bindings only clears the
 * local flag and forwards to the nested binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import services.singularity.securepass.R;

public class HomeDrawerBindingImpl extends HomeDrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        includedLayouts.setIncludes(0,
            new String[] {"home_wrapper"},
            new int[] {1},
            new int[] {R.layout.home_wrapper});
        viewIdsMap.put(R.id.nav_view, 2);
    }

    /**
     * Starts with all bits set, so the binding counts as pending from creation.
     */
    private long dirtyFlags = -1L;

    public HomeDrawerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsMap));
    }
    
    private HomeDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (DrawerLayout) bindings[0]
            , (DoorsScreenBinding) bindings[1]
            , (NavigationView) bindings[2]
            );

        this.drawerLayout.setTag(null);
        // Links the nested binding to this one as its container.
        setContainedBinding(this.homeWrapper);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(homeWrapper);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Still pending when the nested binding has work, even after this binding's own flags are
        // cleared.
        if (homeWrapper.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        homeWrapper.invalidateAll();
        requestRebind();
    }
}
