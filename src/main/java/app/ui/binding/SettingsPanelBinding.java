/*
 * Abstract holder for a settings panel: a LinearLayout root plus two nested bindings, an
 * UnlockToggleBinding named settingsLayout and a ToolbarBinding named toolbarSettings. The
 * constructor stores the three references as given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SettingsPanelBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final UnlockToggleBinding settingsLayout;

  @NonNull
  public final ToolbarBinding toolbarSettings;

  protected SettingsPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, UnlockToggleBinding settingsLayout, ToolbarBinding toolbarSettings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.settingsLayout = settingsLayout;
    this.toolbarSettings = toolbarSettings;
  }
}
