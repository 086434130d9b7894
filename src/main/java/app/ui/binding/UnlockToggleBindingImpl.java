/*
 * Resolves the toggle row into three slots: the LinearLayout root at 0, kept privately, the view
 * with id enable_experimental_unlock at 1 as toggleSwitch, and tap_to_unlock at 2 as labelText.
 * There are no includes or local fields. The dirty flag alone drives hasPendingBindings;
 * invalidateAll sets it and executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class UnlockToggleBindingImpl extends UnlockToggleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();

    static {
        viewIdsMap.put(R.id.enable_experimental_unlock, 1);
        viewIdsMap.put(R.id.tap_to_unlock, 2);
    }

    // views
    @NonNull
    private final LinearLayout containerLayout;

    /**
     * The initial -1 keeps hasPendingBindings true before the first execution.
     */
    private long dirtyFlags = -1L;

    public UnlockToggleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsMap));
    }
    
    private UnlockToggleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts assume the layout's enable_experimental_unlock is a SwitchCompat and
        // tap_to_unlock a TextView. A mismatch throws ClassCastException when the binding is
        // created.
        super(bindingComponent, root, 0
            , (SwitchCompat) bindings[1]
            , (TextView) bindings[2]
            );

        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
}
