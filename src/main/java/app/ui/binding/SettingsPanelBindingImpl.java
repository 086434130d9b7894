/*
 * Builds a settings panel from two includes and no id-mapped views, so viewIdsMap is null.
 * mapBindings puts the root LinearLayout in slot 0, the toolbar_settings binding in slot 1 and the
 * settings_layout binding in slot 2. Each operation then fans out to both nested bindings, toolbar
 * first.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class SettingsPanelBindingImpl extends SettingsPanelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdsMap = null;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        includedLayouts.setIncludes(0,
            new String[] {"toolbar_settings", "settings_layout"},
            new int[] {1, 2},
            new int[] {R.layout.toolbar_settings, R.layout.settings_layout});
    }

    private long dirtyFlags = -1L;

    public SettingsPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsMap));
    }
    
    private SettingsPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are declared. bindings[2] is passed before bindings[1] because the
        // parent constructor takes settingsLayout ahead of toolbarSettings.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[0]
            , (UnlockToggleBinding) bindings[2]
            , (ToolbarBinding) bindings[1]
            );

        this.rootLayout.setTag(null);
        setContainedBinding(this.settingsLayout);
        setContainedBinding(this.toolbarSettings);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // The toolbar binds before the unlock toggle on each pass.
        ViewDataBinding.executeBindingsOn(toolbarSettings);
        ViewDataBinding.executeBindingsOn(settingsLayout);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarSettings.hasPendingBindings()) {
            return true;
        }
        if (settingsLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets a nonzero flag, then invalidates both children before scheduling one rebind for
            // the whole panel.
            this.dirtyFlags = 4;
        }
        toolbarSettings.invalidateAll();
        settingsLayout.invalidateAll();
        requestRebind();
    }
}
