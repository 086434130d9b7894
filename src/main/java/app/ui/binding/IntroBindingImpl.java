/*
 * Maps six slots from the layout root. Slot 0 is the RelativeLayout root, kept privately as
 * rootLayout2, and the ids dots_layout, intro_pager, intro_btn_prev, intro_btn_next and
 * intro_btn_skip fill slots 1 to 5. With no includes, executeBindings only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import services.singularity.securepass.R;

public class IntroBindingImpl extends IntroBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdsMap = new SparseIntArray();

    static {
        viewIdsMap.put(R.id.dots_layout, 1);
        viewIdsMap.put(R.id.intro_pager, 2);
        viewIdsMap.put(R.id.intro_btn_prev, 3);
        viewIdsMap.put(R.id.intro_btn_next, 4);
        viewIdsMap.put(R.id.intro_btn_skip, 5);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout2;

    /**
     * Starts nonzero, so hasPendingBindings is true from creation.
     */
    private long dirtyFlags = -1L;

    public IntroBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewIdsMap));
    }
    
    private IntroBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order: bindings[4], the intro_btn_next view, becomes
        // nextButton, and bindings[3] becomes prevButton. The public rootLayout is bindings[1],
        // the dots_layout view, not the root.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (Button) bindings[4]
            , (Button) bindings[3]
            , (Button) bindings[5]
            , (ViewPager) bindings[2]
            );

        // The parent's rootLayout is typed LinearLayout, so the RelativeLayout root can only be
        // kept in this private field.
        this.rootLayout2 = (RelativeLayout) bindings[0];
        this.rootLayout2.setTag(null);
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
