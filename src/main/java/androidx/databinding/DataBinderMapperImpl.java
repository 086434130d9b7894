package androidx.databinding;

import android.view.View;

import app.ui.binding.LoginBindingImpl;

import services.singularity.securepass.R;

/**
 * The app's map from each data-bound layout to the binding class written for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_start) {
            return new LoginBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("No binding for layout " + view.getResources().getResourceName(layoutId));
    }
}
