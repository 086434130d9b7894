/*
 * Abstract holder for a loading screen with a ProgressBar and a LinearLayout. The protected
 * constructor stores both and forwards the rest to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LoadingBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout rootLayout;

  protected LoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar loadingBar, LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingBar = loadingBar;
    this.rootLayout = rootLayout;
  }
}
