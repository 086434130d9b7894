/*
 * Holds typed references to the views of a large form screen as public final fields: text inputs
 * with their Material layouts, buttons, labels, scroll containers and loading views. The class is
 * abstract and its constructor is protected, so it can only be built through a subclass, which
 * resolves the views and passes them in. The constructor forwards the binding component, root view
 * and local field count to ViewDataBinding and stores each view unchanged. No binding logic runs
 * here, so callers read the fields once construction returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FormBinding extends ViewDataBinding {
  /**
   * Separate from hintText further down. Both are TextViews, so code that confuses the two still
   * compiles and updates the wrong label.
   */
  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView imgLogo;

  /**
   * A real ProgressBar, unlike loadingSpinner, which is declared as a LinearLayout.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextInputEditText emailInput;

  /**
   * Kept apart from emailInput: read or set the typed text through the TextInputEditText field,
   * and show errors or hints through this TextInputLayout one. The same split holds for every
   * Input and Layout pair below.
   */
  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final ScrollView passwordScroll;

  @NonNull
  public final TextInputEditText confirmInput;

  @NonNull
  public final TextInputLayout confirmLayout;

  @NonNull
  public final TextInputLayout pinLayout;

  @NonNull
  public final TextInputEditText pinInput;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView counterText;

  /**
   * One of many Button fields, among them save, cancel, back, next, skip, done, help, retry and
   * submit. Their types alone do not tell them apart.
   */
  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputLayout codeLayout;

  /**
   * This is one of five ScrollView fields, along with scrollContainer, passwordScroll,
   * bottomScroll and contentScroll. Each is a separate view reference.
   */
  @NonNull
  public final ScrollView formScroll;

  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final TextInputEditText cityInput;

  @NonNull
  public final TextInputEditText zipInput;

  @NonNull
  public final TextInputLayout zipLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  /**
   * Stored alongside the View root that the constructor passes to ViewDataBinding. Nothing in this
   * class requires the two to be the same object.
   */
  @NonNull
  public final RelativeLayout rootRelativeLayout;

  @NonNull
  public final TextView stepLabel;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final ScrollView bottomScroll;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextInputLayout dobLayout;

  @NonNull
  public final TextInputEditText dobInput;

  @NonNull
  public final TextInputEditText genderInput;

  @NonNull
  public final TextInputLayout genderLayout;

  @NonNull
  public final TextInputEditText countryInput;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final TextView captionText;

  /**
   * Declared as LinearLayout, not ProgressBar, so only LinearLayout and View methods are available
   * on it. Showing or hiding it goes through View visibility.
   */
  @NonNull
  public final LinearLayout loadingSpinner;

  /**
   * Paired by name with loadingSpinner but held in its own field, so its text is updated
   * separately.
   */
  @NonNull
  public final TextView txtLoadingText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final TextInputEditText usernameInput;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView subtitleText;

  /**
   * Parameters are positional, and their order does not always follow the field list: pinLayout
   * comes before pinInput while zipInput comes before zipLayout, and likewise cityLayout/cityInput
   * and genderInput/genderLayout. Swapping an input with its layout fails to compile because the
   * types differ. Swapping two views of the same type, for example saveButton and cancelButton,
   * compiles and leaves each field holding the other button.
   */
  protected FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView hintLabel, Button primaryButton, TextView titleText, Button secondaryButton,
      TextView errorText, ImageView imgLogo, ProgressBar progressBar, Button resendButton,
      ScrollView scrollContainer, Button continueButton, TextInputEditText emailInput,
      TextInputLayout emailLayout, TextInputEditText passwordInput, ScrollView passwordScroll,
      TextInputEditText confirmInput, TextInputLayout confirmLayout,
      TextInputLayout pinLayout, TextInputEditText pinInput,
      TextInputLayout phoneLayout, TextInputEditText phoneInput,
      TextInputLayout nameLayout, Button saveButton, Button cancelButton,
      TextView hintText, Button backButton, TextView counterText, Button nextButton,
      TextInputEditText codeInput,
      TextInputLayout codeLayout, ScrollView formScroll,
      TextInputEditText addressInput, TextInputLayout addressLayout,
      TextInputLayout cityLayout, TextInputEditText cityInput,
      TextInputEditText zipInput, TextInputLayout zipLayout,
      TextInputEditText notesInput, TextInputLayout notesLayout,
      RelativeLayout rootRelativeLayout, TextView stepLabel, TextView infoText,
      TextView linkText, ScrollView bottomScroll, Button skipButton,
      TextInputLayout dobLayout, TextInputEditText dobInput,
      TextInputEditText genderInput, TextInputLayout genderLayout,
      TextInputEditText countryInput, TextInputLayout countryLayout,
      Button doneButton, Button helpButton, TextView captionText, LinearLayout loadingSpinner,
      TextView txtLoadingText, TextView versionText, TextView statusText,
      ScrollView contentScroll, Button retryButton, TextInputEditText searchInput,
      TextInputLayout searchLayout, TextInputEditText usernameInput,
      TextInputLayout usernameLayout, Button submitButton, TextView subtitleText) {
    // Must come first in a Java constructor. ViewDataBinding receives the binding component, the
    // root view and how many local fields this binding observes.
    super(_bindingComponent, _root, _localFieldCount);
    // Each final field is assigned exactly once from the parameter of the same name. The @NonNull
    // markers are static annotations and are not checked at runtime, so a subclass must supply
    // every view here, and none can be replaced afterward.
    this.hintLabel = hintLabel;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
    this.secondaryButton = secondaryButton;
    this.errorText = errorText;
    this.imgLogo = imgLogo;
    this.progressBar = progressBar;
    this.resendButton = resendButton;
    this.scrollContainer = scrollContainer;
    this.continueButton = continueButton;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.passwordInput = passwordInput;
    this.passwordScroll = passwordScroll;
    this.confirmInput = confirmInput;
    this.confirmLayout = confirmLayout;
    this.pinLayout = pinLayout;
    this.pinInput = pinInput;
    this.phoneLayout = phoneLayout;
    this.phoneInput = phoneInput;
    this.nameLayout = nameLayout;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
    this.hintText = hintText;
    this.backButton = backButton;
    this.counterText = counterText;
    this.nextButton = nextButton;
    this.codeInput = codeInput;
    this.codeLayout = codeLayout;
    this.formScroll = formScroll;
    this.addressInput = addressInput;
    this.addressLayout = addressLayout;
    this.cityLayout = cityLayout;
    this.cityInput = cityInput;
    this.zipInput = zipInput;
    this.zipLayout = zipLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.rootRelativeLayout = rootRelativeLayout;
    this.stepLabel = stepLabel;
    this.infoText = infoText;
    this.linkText = linkText;
    this.bottomScroll = bottomScroll;
    this.skipButton = skipButton;
    this.dobLayout = dobLayout;
    this.dobInput = dobInput;
    this.genderInput = genderInput;
    this.genderLayout = genderLayout;
    this.countryInput = countryInput;
    this.countryLayout = countryLayout;
    this.doneButton = doneButton;
    this.helpButton = helpButton;
    this.captionText = captionText;
    this.loadingSpinner = loadingSpinner;
    this.txtLoadingText = txtLoadingText;
    this.versionText = versionText;
    this.statusText = statusText;
    this.contentScroll = contentScroll;
    this.retryButton = retryButton;
    this.searchInput = searchInput;
    this.searchLayout = searchLayout;
    this.usernameInput = usernameInput;
    this.usernameLayout = usernameLayout;
    this.submitButton = submitButton;
    this.subtitleText = subtitleText;
  }
}
