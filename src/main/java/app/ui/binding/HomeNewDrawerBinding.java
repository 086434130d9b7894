/*
 * Abstract holder pairing a DrawerLayout and NavigationView with a nested NodesScreenBinding for
 * the included content. The protected constructor keeps the three references as passed and hands
 * the binding component, root and local field count to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class HomeNewDrawerBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NodesScreenBinding homeNewWrapper;

  @NonNull
  public final NavigationView navigationView;

  protected HomeNewDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, NodesScreenBinding homeNewWrapper, NavigationView navigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.homeNewWrapper = homeNewWrapper;
    this.navigationView = navigationView;
  }
}
