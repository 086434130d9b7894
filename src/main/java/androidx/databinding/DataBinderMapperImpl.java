/*
 * Maps a layout resource id to the binding class that wraps an inflated view of that layout. Each
 * branch compares the id with an R.layout constant and builds the binding from the component and
 * root view. Class names do not always echo the layout: activity_start binds to LoginBindingImpl
 * and settings_layout to UnlockToggleBindingImpl. A data-bound layout without a branch here cannot
 * be bound.
 */
package androidx.databinding;

import android.view.View;

import app.ui.binding.HomeNewDrawerBindingImpl;
import app.ui.binding.DoorsScreenBindingImpl;
import app.ui.binding.IntroBindingImpl;
import app.ui.binding.LoginBindingImpl;
import app.ui.binding.MembershipListBindingImpl;
import app.ui.binding.ToolbarHomeBindingImpl;
import app.ui.binding.NodesListLayoutBindingImpl;
import app.ui.binding.NodesScreenBindingImpl;
import app.ui.binding.SettingsDrawerBindingImpl;
import app.ui.binding.SettingsPanelBindingImpl;
import app.ui.binding.ToolbarBindingImpl;
import app.ui.binding.NodeCardTopBindingImpl;
import app.ui.binding.UnlockToggleBindingImpl;

import services.singularity.securepass.R;

/**
 * The app's map from each data-bound layout to the binding class written for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_start) {
            return new LoginBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.activity_intro) {
            return new IntroBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.activity_home_new) {
            return new HomeNewDrawerBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.home_wrapper_new) {
            return new NodesScreenBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.toolbar_home) {
            return new ToolbarHomeBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.node_card_top) {
            return new NodeCardTopBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.nodes_list_layout) {
            return new NodesListLayoutBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.home_wrapper) {
            return new DoorsScreenBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.doors_list_layout) {
            return new MembershipListBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.activity_settings) {
            return new SettingsDrawerBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.settings_wrapper) {
            return new SettingsPanelBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.toolbar_settings) {
            return new ToolbarBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.settings_layout) {
            return new UnlockToggleBindingImpl(bindingComponent, view);
        }
        // An unknown id throws rather than returning null. getResourceName itself throws
        // Resources.NotFoundException for an id that is not a resource at all, and that error then
        // replaces this one.
        throw new IllegalArgumentException("No binding for layout " + view.getResources().getResourceName(layoutId));
    }
}
