/*
 * Abstract holder for an intro screen: a ViewPager with next, previous and skip buttons, and a
 * LinearLayout field named rootLayout. The protected constructor stores the five views in argument
 * order, so the same-typed buttons must be passed in the order next, prev, skip.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class IntroBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button prevButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final ViewPager introPager;

  protected IntroBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, Button nextButton, Button prevButton, Button skipButton,
      ViewPager introPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.skipButton = skipButton;
    this.introPager = introPager;
  }
}
