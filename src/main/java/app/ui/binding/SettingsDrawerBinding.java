/*
 * Abstract drawer holder with a DrawerLayout, a NavigationView and a nested SettingsPanelBinding.
 * Its constructor takes settingsDrawer before navView, unlike the field order, so callers must
 * follow the parameter list.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class SettingsDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final SettingsPanelBinding settingsDrawer;

  protected SettingsDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, SettingsPanelBinding settingsDrawer, NavigationView navView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.settingsDrawer = settingsDrawer;
  }
}
