/*
 * Abstract holder for an unlock toggle row: a SwitchCompat and a TextView label, stored by the
 * protected constructor alongside the standard ViewDataBinding arguments.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

public abstract class UnlockToggleBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final TextView labelText;

  protected UnlockToggleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat toggleSwitch, TextView labelText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toggleSwitch = toggleSwitch;
    this.labelText = labelText;
  }
}
