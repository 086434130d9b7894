/*
 * Abstract view holder for a drawer screen: a DrawerLayout, its NavigationView, and a nested
 * DoorsScreenBinding for the included content. The protected constructor stores all three as given
 * and forwards the remaining arguments to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class HomeDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final DoorsScreenBinding homeWrapper;

  @NonNull
  public final NavigationView navigationView;

  protected HomeDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, DoorsScreenBinding homeWrapper, NavigationView navigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.homeWrapper = homeWrapper;
    this.navigationView = navigationView;
  }
}
