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
  @NonNull
  public final TextView bodyText;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button btnSecondary;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button btnResendCode;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button btnContinue;

  /**
   * Most inputs come as two fields: a TextInputEditText and a TextInputLayout. Both are views, so
   * code must pick the right one of each pair.
   */
  @NonNull
  public final TextInputEditText txtEmail;

  @NonNull
  public final TextInputLayout txtEmailLayout;

  @NonNull
  public final TextInputEditText txtPassword;

  /**
   * Declared as a ScrollView, unlike the other ...Layout fields beside it, which are
   * TextInputLayout. Any cast or use must follow this type.
   */
  @NonNull
  public final ScrollView txtPasswordLayout;

  @NonNull
  public final TextInputEditText txtPasswordRepeat;

  @NonNull
  public final TextInputLayout txtPasswordRepeatLayout;

  @NonNull
  public final TextInputLayout txtPinLayout;

  @NonNull
  public final TextInputEditText txtPinRepeat;

  @NonNull
  public final TextInputLayout txtPinRepeatLayout;

  @NonNull
  public final TextInputEditText txtPinRepeatSecond;

  @NonNull
  public final TextInputLayout txtPinRepeatSecondLayout;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final TextView txtCounter;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final TextInputEditText txtVerificationCode;

  @NonNull
  public final TextInputLayout txtVerificationLayout;

  /**
   * This is one of five ScrollView fields, along with scrollView, txtPasswordLayout,
   * completeScrollView and scrollViewSync. Each is a separate view reference.
   */
  @NonNull
  public final ScrollView mainScrollView;

  @NonNull
  public final TextInputEditText txtDoorAddress;

  @NonNull
  public final TextInputLayout txtDoorAddressLayout;

  @NonNull
  public final TextInputLayout txtDoorCityLayout;

  @NonNull
  public final TextInputEditText txtDoorCityRepeat;

  @NonNull
  public final TextInputEditText txtDoorCodeRepeat;

  @NonNull
  public final TextInputLayout txtDoorCodeRepeatLayout;

  @NonNull
  public final TextInputEditText txtDoorNote;

  @NonNull
  public final TextInputLayout txtDoorNoteLayout;

  @NonNull
  public final RelativeLayout createWalletLayout;

  @NonNull
  public final TextView txtStepLabel;

  @NonNull
  public final TextView txtTipLabel;

  @NonNull
  public final TextView txtTipText;

  @NonNull
  public final ScrollView completeScrollView;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final TextInputLayout txtFirstNameLayout;

  @NonNull
  public final TextInputEditText txtFirstNameRepeat;

  @NonNull
  public final TextInputEditText txtLastNameRepeat;

  @NonNull
  public final TextInputLayout txtLastNameRepeatLayout;

  @NonNull
  public final TextInputEditText txtUserPhoneRepeat;

  @NonNull
  public final TextInputLayout txtUserPhoneRepeatLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final TextView txtCodeCloser;

  @NonNull
  public final LinearLayout linLayButtons;

  @NonNull
  public final TextView txtLoadingText;

  @NonNull
  public final TextView txtVersionNumber;

  @NonNull
  public final TextView txtPingText;

  @NonNull
  public final ScrollView scrollViewSync;

  @NonNull
  public final Button btnTryAgain;

  @NonNull
  public final TextInputEditText countryRepeat;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final TextInputEditText txtUsername;

  @NonNull
  public final TextInputLayout txtUsernameLayout;

  @NonNull
  public final Button btnCreateWallet;

  @NonNull
  public final TextView txtType;

  /**
   * Each parameter is assigned to the field of the same name. A subclass passing views by position
   * must follow this exact order. Many neighbouring parameters share a type, so a swap would still
   * compile and would bind the wrong view.
   */
  protected FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bodyText, Button btnAction, TextView descriptionText, Button btnSecondary,
      TextView errorText, ImageView imgLogo, ProgressBar progressBar, Button btnResendCode,
      ScrollView scrollView, Button btnContinue, TextInputEditText txtEmail,
      TextInputLayout txtEmailLayout, TextInputEditText txtPassword, ScrollView txtPasswordLayout,
      TextInputEditText txtPasswordRepeat, TextInputLayout txtPasswordRepeatLayout,
      TextInputLayout txtPinLayout, TextInputEditText txtPinRepeat,
      TextInputLayout txtPinRepeatLayout, TextInputEditText txtPinRepeatSecond,
      TextInputLayout txtPinRepeatSecondLayout, Button btnFinish, Button btnImport,
      TextView txtCounter, Button btnNext, TextView txtMessage, Button btnSubmit,
      TextInputEditText txtVerificationCode,
      TextInputLayout txtVerificationLayout, ScrollView mainScrollView,
      TextInputEditText txtDoorAddress, TextInputLayout txtDoorAddressLayout,
      TextInputLayout txtDoorCityLayout, TextInputEditText txtDoorCityRepeat,
      TextInputEditText txtDoorCodeRepeat, TextInputLayout txtDoorCodeRepeatLayout,
      TextInputEditText txtDoorNote, TextInputLayout txtDoorNoteLayout,
      RelativeLayout createWalletLayout, TextView txtStepLabel, TextView txtTipLabel,
      TextView txtTipText, ScrollView completeScrollView, Button btnSkip,
      TextInputLayout txtFirstNameLayout, TextInputEditText txtFirstNameRepeat,
      TextInputEditText txtLastNameRepeat, TextInputLayout txtLastNameRepeatLayout,
      TextInputEditText txtUserPhoneRepeat, TextInputLayout txtUserPhoneRepeatLayout,
      Button btnCancel, Button btnDone, TextView txtCodeCloser, LinearLayout linLayButtons,
      TextView txtLoadingText, TextView txtVersionNumber, TextView txtPingText,
      ScrollView scrollViewSync, Button btnTryAgain, TextInputEditText countryRepeat,
      TextInputLayout searchLayout, TextInputEditText txtUsername,
      TextInputLayout txtUsernameLayout, Button btnCreateWallet, TextView txtType) {
    super(_bindingComponent, _root, _localFieldCount);
    // The @NonNull markers are annotations only. No null check runs during these assignments.
    this.bodyText = bodyText;
    this.btnAction = btnAction;
    this.descriptionText = descriptionText;
    this.btnSecondary = btnSecondary;
    this.errorText = errorText;
    this.imgLogo = imgLogo;
    this.progressBar = progressBar;
    this.btnResendCode = btnResendCode;
    this.scrollView = scrollView;
    this.btnContinue = btnContinue;
    this.txtEmail = txtEmail;
    this.txtEmailLayout = txtEmailLayout;
    this.txtPassword = txtPassword;
    this.txtPasswordLayout = txtPasswordLayout;
    this.txtPasswordRepeat = txtPasswordRepeat;
    this.txtPasswordRepeatLayout = txtPasswordRepeatLayout;
    this.txtPinLayout = txtPinLayout;
    this.txtPinRepeat = txtPinRepeat;
    this.txtPinRepeatLayout = txtPinRepeatLayout;
    this.txtPinRepeatSecond = txtPinRepeatSecond;
    this.txtPinRepeatSecondLayout = txtPinRepeatSecondLayout;
    this.btnFinish = btnFinish;
    this.btnImport = btnImport;
    this.txtCounter = txtCounter;
    this.btnNext = btnNext;
    this.txtMessage = txtMessage;
    this.btnSubmit = btnSubmit;
    this.txtVerificationCode = txtVerificationCode;
    this.txtVerificationLayout = txtVerificationLayout;
    this.mainScrollView = mainScrollView;
    this.txtDoorAddress = txtDoorAddress;
    this.txtDoorAddressLayout = txtDoorAddressLayout;
    this.txtDoorCityLayout = txtDoorCityLayout;
    this.txtDoorCityRepeat = txtDoorCityRepeat;
    this.txtDoorCodeRepeat = txtDoorCodeRepeat;
    this.txtDoorCodeRepeatLayout = txtDoorCodeRepeatLayout;
    this.txtDoorNote = txtDoorNote;
    this.txtDoorNoteLayout = txtDoorNoteLayout;
    this.createWalletLayout = createWalletLayout;
    this.txtStepLabel = txtStepLabel;
    this.txtTipLabel = txtTipLabel;
    this.txtTipText = txtTipText;
    this.completeScrollView = completeScrollView;
    this.btnSkip = btnSkip;
    this.txtFirstNameLayout = txtFirstNameLayout;
    this.txtFirstNameRepeat = txtFirstNameRepeat;
    this.txtLastNameRepeat = txtLastNameRepeat;
    this.txtLastNameRepeatLayout = txtLastNameRepeatLayout;
    this.txtUserPhoneRepeat = txtUserPhoneRepeat;
    this.txtUserPhoneRepeatLayout = txtUserPhoneRepeatLayout;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.txtCodeCloser = txtCodeCloser;
    this.linLayButtons = linLayButtons;
    this.txtLoadingText = txtLoadingText;
    this.txtVersionNumber = txtVersionNumber;
    this.txtPingText = txtPingText;
    this.scrollViewSync = scrollViewSync;
    this.btnTryAgain = btnTryAgain;
    this.countryRepeat = countryRepeat;
    this.searchLayout = searchLayout;
    this.txtUsername = txtUsername;
    this.txtUsernameLayout = txtUsernameLayout;
    this.btnCreateWallet = btnCreateWallet;
    this.txtType = txtType;
  }
}
