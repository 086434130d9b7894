// Stand-in for androidx.databinding (the databinding runtime is not served): maps a layout to the
// binding class that the app wrote for it. The app supplies androidx.databinding.DataBinderMapperImpl.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
