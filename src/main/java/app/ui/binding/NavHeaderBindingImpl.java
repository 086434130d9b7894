/*
 * Binds the navigation header by mapping four slots from the root. Slot 0 is the container
 * LinearLayout, and the ids imageView, nav_header_name and nav_header_mobile map to slots 1 to 3.
 * There are no included layouts, so sIncludes stays null. The only state is mDirtyFlags, which
 * invalidateAll sets and executeBindings clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import services.singularity.securepass.R;

public class NavHeaderBindingImpl extends NavHeaderBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 1);
        sViewsWithIds.put(R.id.nav_header_name, 2);
        sViewsWithIds.put(R.id.nav_header_mobile, 3);
    }

    private long mDirtyFlags = -1L;
    public NavHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings is the static helper inherited from ViewDataBinding. The 4 must cover the
        // highest slot index used above, which is 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NavHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // headerContainer receives slot 0, the root itself, which the constructor then untags.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        this.headerContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
