/*
 * Abstract toolbar holder exposing a navigation ImageView and a page-info TextView. The
 * constructor stores both and passes the rest to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView navIcon;

  @NonNull
  public final TextView pageInfo;

  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView navIcon, TextView pageInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navIcon = navIcon;
    this.pageInfo = pageInfo;
  }
}
