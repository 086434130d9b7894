/*
 * Drawer binding whose content comes from the settings_wrapper include. mapBindings fills slot 0
 * with the DrawerLayout, slot 1 with the nested SettingsPanelBinding and slot 2 with nav_view.
 * Each invalidation, pending check and execution also reaches the nested panel, so driving this
 * outer binding refreshes the panel too.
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

public class SettingsDrawerBindingImpl extends SettingsDrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        includedLayouts.setIncludes(0,
            new String[] {"settings_wrapper"},
            new int[] {1},
            new int[] {R.layout.settings_wrapper});
        viewIdsMap.put(R.id.nav_view, 2);
    }

    private long dirtyFlags = -1L;

    public SettingsDrawerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsMap));
    }
    
    private SettingsDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] goes in as settingsDrawer and bindings[2] as navView, matching the
        // constructor's parameter order rather than the field order.
        super(bindingComponent, root, 1
            , (DrawerLayout) bindings[0]
            , (SettingsPanelBinding) bindings[1]
            , (NavigationView) bindings[2]
            );

        this.drawerLayout.setTag(null);
        setContainedBinding(this.settingsDrawer);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Executes the nested panel's bindings right away instead of waiting for its own scheduled
        // pass.
        ViewDataBinding.executeBindingsOn(settingsDrawer);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (settingsDrawer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Nonzero, so hasPendingBindings stays true until the next executeBindings.
            this.dirtyFlags = 2;
        }
        settingsDrawer.invalidateAll();
        requestRebind();
    }
}
