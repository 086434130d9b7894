/*
 * Holds the home toolbar's navigation button image, logo image and version text view as non-null
 * public fields. DoorsScreenBindingImpl and NodesScreenBindingImpl include this binding and
 * forward invalidation, pending checks and execution to it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarHomeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView navBarButton;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView versionInfo;

  protected ToolbarHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView navBarButton, ImageView toolbarLogo, TextView versionInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBarButton = navBarButton;
    this.toolbarLogo = toolbarLogo;
    this.versionInfo = versionInfo;
  }
}
