/*
 * Drives the onboarding screen: password login, OTP login, Google One Tap login, two-step
 * registration, password reset and device verification, all inside one data-bound layout whose
 * scroll panels are shown or hidden to switch between forms. A click is routed by view id in
 * onClick and checked by a validate method that copies trimmed text into fields. It is then sent
 * as a HashMap through a request class, with this activity as ApiCallback and an integer code, and
 * onSuccess and onError branch on that code. The flags isRegisterStep, isResetStep and
 * isDeviceStep decide whether a proceed button requests an OTP or submits one, and the success
 * handlers set and clear them. After a successful login the profile and tokens go into
 * preferenceStore and the activity restarts, so loadAccessList fetches the node list and
 * navigateToHome passes it on.
 */
package services.singularity.securepass.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import api.ApiCallback;
import api.ErrorCodes;

import app.ui.binding.FormBinding;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import requests.AccessListRequest;
import requests.LoginRequest;
import requests.LoginWithOAuthRequest;
import requests.LoginWithOtpRequest;
import requests.RegisterRequest;
import requests.RequestLoginOtpRequest;
import requests.ResendOtpRequest;
import requests.ResendResetOtpRequest;
import requests.ResetOtpRequest;
import requests.ResetPasswordRequest;
import requests.SendDeviceVerificationOtpRequest;
import requests.SendOtpRequest;
import requests.VerifyDeviceRequest;

import services.singularity.securepass.R;
import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.BaseResponse;
import services.singularity.securepass.retrofit.model.LoginResponse;
import services.singularity.securepass.retrofit.model.LoginWithOAUTHResponse;
import services.singularity.securepass.retrofit.model.LoginWithOTPResponse;
import services.singularity.securepass.retrofit.model.NodeInfo;
import services.singularity.securepass.retrofit.model.RegisterResponse;
import services.singularity.securepass.retrofit.model.RequestLoginOTPResponse;
import services.singularity.securepass.retrofit.model.ResetOTPResponse;
import services.singularity.securepass.retrofit.model.ResetPasswordResponse;
import services.singularity.securepass.retrofit.model.SendDeviceVerificationOTPResponse;
import services.singularity.securepass.retrofit.model.SendOTPResponse;
import services.singularity.securepass.retrofit.model.VerifyDeviceResponse;

import app.support.Logger;
import app.support.PreferenceStore;
import app.support.TimingTracker;

/**
 * Handles onboarding of a user (registration & login).
 *
 * @see BaseActivity
 */
public class StartActivity extends BaseActivity implements OnClickListener, ApiCallback {

    /**
     * Created in setupListeners, which onCreate runs before loadAccessList; every request below
     * also receives this store as an argument.
     */
    PreferenceStore preferenceStore;
    /**
     * Filled only by the validate methods and read later by the click handlers and success
     * branches. For example, registerInput is captured in register step 1 and reused in step 2 and
     * by resend_otp. loginInput and loginOtpInput choose the label passed to
     * accessManager.recordLogin.
     */
    String loginInput, loginPassword, loginOtp, firstName, lastName, registerInput, registerOtp, registerPassword, resetInput, resetOtp, resetPassword, deviceInput, deviceOtp, loginOtpInput, loginOtpCode;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * localDataRetried allows exactly one retry of the access-list request with skipLocalData
     * after a NullPointerException in the code 9 branch; a second failure in the same instance
     * logs out. A new activity instance starts with it false again.
     */
    boolean isStarted, isRegisterStep, isResetStep, isDeviceStep, localDataRetried = false;
    /**
     * Cleared when the One Tap result reports CommonStatusCodes.CANCELED in onActivityResult.
     */
    private boolean oneTapEnabled = true;
    int retryCount;

    /**
     * Assigned in onCreate by DataBindingUtil.setContentView; it must be set before setupListeners
     * runs, because every listener is attached to one of its views.
     */
    FormBinding binding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the TIME_FOR_HOME_PAGE timer; it is not ended anywhere in this class.
        TimingTracker.startTimer("TIME_FOR_HOME_PAGE");
        // The fullscreen window flag is applied before the content view is inflated.
        enableFullscreen();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_start);

        // Must precede loadAccessList, because setupListeners creates preferenceStore and
        // loadAccessList reads it at once; swapping the two calls would throw a
        // NullPointerException.
        setupListeners();
        loadAccessList();
    }


    /**
     * Creates the preference store, resets the step flags, registers this activity as the click
     * listener for the form views, and adds text watchers that time how long an OTP takes to be
     * typed. It also builds the One Tap sign-in client and request used by the help button.
     */
    private void setupListeners() {
        preferenceStore = new PreferenceStore(this);

        isStarted = false;
        retryCount = 0;
        isRegisterStep = false;
        isResetStep = false;

        // Every view shares the same listener, and onClick switches on getId, so a view whose id
        // matches no case does nothing when tapped.
        binding.resendButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);
        binding.doneButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
        binding.skipButton.setOnClickListener(this);
        binding.captionText.setOnClickListener(this);
        binding.titleText.setOnClickListener(this);
        binding.subtitleText.setOnClickListener(this);
        binding.stepLabel.setOnClickListener(this);
        binding.infoText.setOnClickListener(this);

        binding.cancelButton.setOnClickListener(this);
        binding.continueButton.setOnClickListener(this);
        binding.secondaryButton.setOnClickListener(this);
        binding.primaryButton.setOnClickListener(this);
        binding.versionText.setOnClickListener(this);

        binding.hintLabel.setOnClickListener(this);
        binding.retryButton.setOnClickListener(this);
        binding.submitButton.setOnClickListener(this);
        binding.linkText.setOnClickListener(this);
        binding.counterText.setOnClickListener(this);


        // The first edit of phoneInput ends the TIME_FOR_LOGIN_OTP timer, which the code 15
        // success branch started. A result of -1 is treated as no measurement, so accessManager
        // gets an elapsed time only when endTimer returns something else.
        binding.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.debug("Text changed");
                long timeTaken = TimingTracker.endTimer("TIME_FOR_LOGIN_OTP");
                if (timeTaken != -1) {
                    accessManager.startLoginOtpTimer(timeTaken);
                }
            }
        });

        // Same pattern for registration: the code 2 success branch starts
        // TIME_FOR_REGISTRATION_OTP, and the first edit of zipInput ends it and passes the elapsed
        // time to accessManager.startRegistrationOtpTimer.
        binding.zipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.debug("Text changed");
                long timeTaken = TimingTracker.endTimer("TIME_FOR_REGISTRATION_OTP");
                if (timeTaken != -1) {
                    accessManager.startRegistrationOtpTimer(timeTaken);
                }
            }
        });


        // Configure Google Sign In
        oneTapClient = Identity.getSignInClient(this);
        // Requests a Google ID token. setFilterByAuthorizedAccounts(false) lets One Tap offer any
        // Google account on the device, not only accounts that already signed in to this app.
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)// Your server's client ID, not your Android client ID.
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();

        // Set on-click on the Google Sign in button
        binding.helpButton.setOnClickListener(new OnClickListener() {
            // Shows a confirmation dialog before One Tap starts. OK calls onSignInConfirmed and
            // CANCEL calls onSignInCancelled. Because the dialog is cancelable, pressing back
            // closes it without calling either handler.
            @Override
            public void onClick(View view) {
                Logger.debug("Beginning signin");
                AlertDialog.Builder dialog = new AlertDialog.Builder(StartActivity.this);
                AlertDialog alert = dialog.create();
                alert.setTitle(getString(R.string.google_signin_alert_title));
                alert.setMessage(getString(R.string.google_signin_alert_content));
                alert.setCancelable(true);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog1, which) -> {
                    onSignInConfirmed(dialog1, which);
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", (dialog1, which) -> {
                    onSignInCancelled(dialog1, which);
                });
                alert.show();
            }

            /**
             * Functions for the dialog box to confirm/cancel the google sign in
             */
            private void onSignInConfirmed(DialogInterface dialog, int which) {
                // The dialog is dismissed before beginSignIn. On success the pending intent is
                // launched, and on failure the error is only logged, so the user sees nothing. The
                // listeners are tied to the activity, so they are dropped if it stops first.
                dialog.dismiss();
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(StartActivity.this, result -> launchOneTapUi(result))
                        .addOnFailureListener(StartActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.debug(e.getLocalizedMessage());
                            }
                        });
            }
        });
    }

    /**
     * Handler for the negative button: it only dismisses the dialog.
     */
    private static void onSignInCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Launches the One Tap pending intent; the outcome comes back to onActivityResult.
     */
    private void launchOneTapUi(BeginSignInResult result) {
        try {
            // Activity request code 2 matches the case in onActivityResult. It is separate from
            // API code 2, the register OTP response in onSuccess.
            startIntentSenderForResult(result.getPendingIntent().getIntentSender(), 2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.debug("Couldn't start One Tap UI: " + e.getLocalizedMessage());
        }
    }

    /**
     * A dialog to retry to load Access list in case of no internet access
     */
    private void retryLoadAccessList(DialogInterface dialog, int which) {
        // OK handler for the non-cancelable no-internet dialog that onError shows for code 9. It
        // calls loadAccessList again, so each further NO_INTERNET failure brings the dialog back
        // until the request gets through.
        dialog.dismiss();
        loadAccessList();
    }

    /**
     * Shows statusText for a 30-second countdown that updates once a second. The timer object is
     * not kept, so it cannot be cancelled from elsewhere in this class.
     */
    private void startResendCountdown() {
        binding.statusText.setVisibility(View.VISIBLE);
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example: millisUntilFinished 25400 gives 25400 / 1000 = 25 by integer
                // division, and the text becomes "00:" + Logger.formatSeconds(25) + " Resend OTP".
                String base = "00:";
                int timeLeft = (int) (millisUntilFinished / 1000);
                String formattedTime = Logger.formatSeconds(timeLeft);
                String message = base + formattedTime + " Resend OTP";
                binding.statusText.setText(message);
            }

            @Override
            public void onFinish() {
                // When the 30 seconds are up, the countdown text is hidden and versionText appears
                // in its place.
                binding.statusText.setVisibility(View.GONE);
                binding.versionText.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * Loads the access list when a user is stored, else shows the login screen.
     */
    void loadAccessList() {
        // With no custom user id stored, the login panel is shown and nothing is requested.
        // Otherwise the stored access token is sent under key "AT" with code 9, and the result
        // arrives in the code 9 branch of onSuccess or onError. The custom user id is stored only
        // by the login success branches.
        if (!preferenceStore.hasCustomUserId()) {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.passwordScroll.setVisibility(View.VISIBLE);
        } else {
            binding.passwordScroll.setVisibility(View.GONE);
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            showSpinner();
            Map<String, String> formValues = new HashMap<>();
            formValues.put("AT", preferenceStore.getAccessToken());
            new AccessListRequest().execute(formValues, preferenceStore, StartActivity.this, 9);
        }
    }


    /**
     * Reads the id, password and OTP fields into loginInput, loginPassword and loginOtp. Every
     * check runs, with no early return, so all field errors appear at once. Example: an empty id
     * with password "ab" sets errors on both emailLayout and phoneLayout and returns false.
     */
    boolean validateLoginForm() {
        boolean isValid = true;
        loginInput = binding.emailInput.getText().toString().trim();
        loginPassword = binding.pinInput.getText().toString().trim();
        loginOtp = binding.passwordInput.getText().toString().trim();


        // The emptiness test uses the untrimmed text. Input of only spaces skips this branch, and
        // Logger.isValidLoginId then judges the trimmed empty string.
        if (binding.emailInput.getText().toString().equals("")) {
            binding.emailLayout.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.emailLayout.setError(null);
            if (Logger.isValidLoginId(loginInput)) {
                binding.emailLayout.setError(null);
            } else {
                binding.emailLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            }
        }

        if (loginPassword.equals("")) {
            binding.phoneLayout.setError("Password Can't be left empty");
            isValid = false;
        } else {
            binding.phoneLayout.setError(null);
            // Length check on the trimmed password: "abc" (3) is rejected and "abcd" (4) is
            // accepted.
            if (loginPassword.length() < 4) {
                binding.phoneLayout.setError("Password needs to be at least 6 characters");
                isValid = false;
            } else {
                binding.phoneLayout.setError(null);
            }
        }

        // The OTP is required only while pinLayout is visible. onError makes it visible when a
        // code 1 login fails with DEVICE_RESTRICTED, and the login click adds "OTP" to the request
        // under the same condition.
        if (binding.pinLayout.getVisibility() == View.VISIBLE) {
            if (loginOtp.equals("")) {
                binding.pinLayout.setError("OTP Can't be left empty");
                isValid = false;
            } else {
                binding.pinLayout.setError(null);
                // Only the length is checked here: exactly 6 characters, of any kind.
                if (loginOtp.length() != 6) {
                    binding.pinLayout.setError("Please enter a valid 6 digit OTP");
                    isValid = false;
                } else {
                    binding.pinLayout.setError(null);
                }
            }
        }
        return isValid;
    }

    /**
     * Validates the OTP-login form: the id from confirmInput goes into loginOtpInput and the code
     * from phoneInput into loginOtpCode. Unlike the other OTP checks, the code is judged by
     * Logger.isValidOtp rather than by length.
     */
    boolean validateLoginOtpForm() {
        boolean isValid = true;
        loginOtpInput = binding.confirmInput.getText().toString().trim();
        loginOtpCode = binding.phoneInput.getText().toString().trim();


        if (binding.confirmInput.getText().toString().equals("")) {
            binding.confirmInput.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.confirmLayout.setError(null);
            if (Logger.isValidLoginId(loginOtpInput)) {
                binding.confirmLayout.setError(null);
            } else {
                binding.confirmLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            }
        }

        // The OTP is checked only while phoneInput is visible. Before the OTP has been requested,
        // only the id is validated.
        if (binding.phoneInput.getVisibility() == View.VISIBLE) {
            if (loginOtpCode.equals("")) {
                binding.nameLayout.setError("OTP Can't be left empty");
                isValid = false;
            } else {
                binding.nameLayout.setError(null);
                if (!Logger.isValidOtp(loginOtpCode)) {
                    binding.nameLayout.setError("Please enter a valid 6 digit OTP");
                    isValid = false;
                } else {
                    binding.nameLayout.setError(null);
                }
            }
        }
        return isValid;
    }

    /**
     * Step 1 of registration. It captures registerInput, which step 2 and the resend_otp click
     * reuse without reading the field again.
     */
    boolean validateRegisterMobile() {
        boolean isValid = true;
        registerInput = binding.cityInput.getText().toString().trim();
        if (registerInput.equals("")) {
            binding.cityLayout.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.cityLayout.setError(null);
            if (!Logger.isValidLoginId(registerInput)) {
                binding.cityLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            } else {
                binding.cityLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Step 2 of registration. It reads the name, OTP and password fields, but not the id, which
     * stays as validateRegisterMobile captured it. All four checks always run, so several errors
     * can show at once.
     */
    boolean validateRegisterForm() {
        boolean isValid = true;
        firstName = binding.codeInput.getText().toString().trim();
        lastName = binding.addressInput.getText().toString().trim();
        registerOtp = binding.zipInput.getText().toString().trim();
        registerPassword = binding.notesInput.getText().toString().trim();

        if (firstName.equals("")) {
            binding.codeInput.setError("First Name Can't be left empty");
            isValid = false;
        } else {
            binding.codeInput.setError(null);
        }

        if (lastName.equals("")) {
            binding.addressInput.setError("Last Name Can't be left empty");
            isValid = false;
        } else {
            binding.addressInput.setError(null);
        }

        if (registerOtp.equals("")) {
            binding.zipLayout.setError("OTP Can't be left empty");
            isValid = false;
        } else {
            binding.zipLayout.setError(null);
            // Example: "12345" (5 characters) is rejected and "123456" is accepted; only the
            // length is tested.
            if (registerOtp.length() != 6) {
                binding.zipLayout.setError("Please enter a valid 6 digit OTP");
                isValid = false;
            } else {
                binding.zipLayout.setError(null);
            }
        }

        if (registerPassword.equals("")) {
            binding.notesLayout.setError("Password Can't be left empty");
            isValid = false;
        } else {
            binding.notesLayout.setError(null);
            // Trimmed passwords shorter than 4 characters fail; "abcd" passes.
            if (registerPassword.length() < 4) {
                binding.notesLayout.setError("Password needs to be at least 6 characters");
                isValid = false;
            } else {
                binding.notesLayout.setError(null);
            }
        }

        return isValid;
    }

    /**
     * The id-only half of validateLoginOtpForm. It runs before an OTP is requested, from
     * get_login_otp and tv_resendOTPClick, and it fills loginOtpInput for both the request and the
     * later submit.
     */
    boolean validateOtpRequest() {
        boolean isValid = true;
        loginOtpInput = binding.confirmInput.getText().toString().trim();
        if (binding.confirmInput.getText().toString().equals("")) {
            binding.confirmInput.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.confirmLayout.setError(null);
            if (!Logger.isValidLoginId(loginOtpInput)) {
                binding.confirmLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            } else {
                binding.confirmLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Step 1 of the password reset. It captures resetInput, which the step 2 submit and
     * resend_reset_otp reuse.
     */
    boolean validateResetMobile() {
        boolean isValid = true;
        resetInput = binding.dobInput.getText().toString().trim();
        if (resetInput.equals("")) {
            binding.dobLayout.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.dobLayout.setError(null);
            if (!Logger.isValidLoginId(resetInput)) {
                binding.dobLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            } else {
                binding.dobLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Step 2 of the reset. The OTP must be exactly 6 characters, and the password must be at least
     * 6 characters after trimming: "abcde" fails, "abcdef" passes.
     */
    boolean validateResetForm() {
        boolean isValid = true;
        resetOtp = binding.genderInput.getText().toString().trim();
        resetPassword = binding.countryInput.getText().toString().trim();

        if (resetOtp.equals("")) {
            binding.genderLayout.setError("OTP Can't be left empty");
            isValid = false;
        } else {
            binding.genderLayout.setError(null);
            if (resetOtp.length() != 6) {
                binding.genderLayout.setError("Please enter a valid 6 digit OTP");
                isValid = false;
            } else {
                binding.genderLayout.setError(null);
            }
        }

        if (resetPassword.equals("")) {
            binding.countryLayout.setError("Password Can't be left empty");
            isValid = false;
        } else {
            binding.countryLayout.setError(null);
            if (resetPassword.length() < 6) {
                binding.countryLayout.setError("Password needs to be at least 6 characters");
                isValid = false;
            } else {
                binding.countryLayout.setError(null);
            }
        }

        return isValid;
    }

    /**
     * Step 1 of device verification. It captures deviceInput, which the OTP submit and
     * resend_vd_otp reuse.
     */
    boolean validateDeviceMobile() {
        boolean isValid = true;
        deviceInput = binding.searchInput.getText().toString().trim();
        if (deviceInput.equals("")) {
            binding.searchLayout.setError("Mobile Number/Email ID Can't be left empty");
            isValid = false;
        } else {
            binding.searchLayout.setError(null);
            if (!Logger.isValidLoginId(deviceInput)) {
                binding.searchLayout.setError("Please enter a valid mobile number/email");
                isValid = false;
            } else {
                binding.searchLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Step 2 of device verification. deviceOtp must be exactly 6 characters long.
     */
    boolean validateDeviceOtp() {
        boolean isValid = true;
        deviceOtp = binding.usernameInput.getText().toString().trim();
        if (deviceOtp.equals("")) {
            binding.usernameLayout.setError("OTP Can't be left empty");
            isValid = false;
        } else {
            binding.usernameLayout.setError(null);
            if (deviceOtp.length() != 6) {
                binding.usernameLayout.setError("Please enter a valid 6 digit OTP");
                isValid = false;
            } else {
                binding.usernameLayout.setError(null);
            }
        }
        return isValid;
    }

    /**
     * Called from the code 9 branch once the node list is non-empty; it logs and hands off to
     * navigateToHome.
     */
    void startApplication(List<NodeInfo> nodes, int timestamp) {
        Logger.debug("Starting Application");
        navigateToHome(nodes, timestamp);
    }

    /**
     * Shown when the access list has no nodes, or when a code 9 request fails with an error other
     * than NO_INTERNET or DEVICE_RESTRICTED. The message, filled with the stored first name,
     * depends on isExpired. finishOnPause is set here, and the signout click clears it again.
     */
    void showMembershipStatus(boolean isExpired) {
        if (isExpired) {
            binding.hintText.setText(getString(R.string.membership_expired, preferenceStore.getFirstName()));
        } else {
            binding.hintText.setText(getString(R.string.membership_not_present, preferenceStore.getFirstName()));
        }
        binding.hintText.setVisibility(View.VISIBLE);
        binding.captionText.setVisibility(View.VISIBLE);
        hideSpinner();
        finishOnPause = true;
    }

    void navigateToHome(List<NodeInfo> nodes, int timestamp) {
        // When the what's-new screen is due, IntroActivity opens with GO_TO_HOME false and the
        // nodes and timestamp are not passed on; otherwise HomeActivity gets them. Either way this
        // activity finishes.
        if (preferenceStore.shouldShowWhatsNew()) {
            Intent toIntro = new Intent(StartActivity.this, IntroActivity.class);
            toIntro.putExtra("GO_TO_HOME", false);
            toIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toIntro);
            finish();
        } else {

            Intent launchHome;

            launchHome = new Intent(StartActivity.this, HomeActivity.class);

            Bundle args = new Bundle();
            // The list is nested in a Bundle under "nodes_list", inside the extra
            // "nodes_list_bundle". The cast succeeds only if the runtime List implementation is
            // Serializable, and a ClassCastException is thrown otherwise.
            args.putSerializable("nodes_list", (Serializable) nodes);
            launchHome.putExtra("nodes_list_bundle", args);
            launchHome.putExtra("timestamp", timestamp);
            launchHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchHome);
            finish();
        }
    }

    /**
     * Controls loadingSpinner, the indicator used while the access list loads. It is separate from
     * progressBar, which showProgress and hideProgress drive for form requests.
     */
    void showSpinner() {

        binding.loadingSpinner.setVisibility(View.VISIBLE);
    }

    void hideSpinner() {

        binding.loadingSpinner.setVisibility(View.GONE);
    }


    /* ================================================================== *
    *                      HTTP REQUEST HANDLERS                           *
    * =================================================================== */

    /**
     * Called in case of an API error
     *
     * @param err  Specific error metric
     * @param code API call code
     * @param msg  Error message
     */
    @Override
    public void onError(int err, int code, String msg) {
        // The progress bar is hidden first for every error, whatever the code, so a failed request
        // never leaves it spinning.
        hideProgress();
        String errMsg = msg;
        int errCode = err;

        // On a failed password login, DEVICE_RESTRICTED reveals the OTP field, so the next login
        // click must include a valid 6-character OTP.
        if (code == 1) {
            if (errCode == ErrorCodes.DEVICE_RESTRICTED) {
                binding.pinLayout.setVisibility(View.VISIBLE);
                Logger.showToast(this, "Request failed : " + msg, Toast.LENGTH_SHORT);
            }
        } else if (code == 9) {
            if (errCode == ErrorCodes.NO_INTERNET) {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                AlertDialog alert = bld.create();
                alert.setTitle(getString(R.string.no_internet_alert_title));
                alert.setMessage(getString(R.string.no_internet_alert_content));
                alert.setCancelable(false);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) (dialog, which) -> retryLoadAccessList(dialog, which));
                alert.show();
            } else if (errCode == ErrorCodes.DEVICE_RESTRICTED) {
                Logger.showToast(this, getString(R.string.device_restrictions_enabled), Toast.LENGTH_LONG);
                logout();
            } else {
                Logger.showToast(this, "Request failed : " + errMsg, Toast.LENGTH_SHORT);
                showMembershipStatus(false);
            }

        }

        // Applies to every code after the block above. Example: code 9 with SESSION_EXPIRED first
        // gets the toast and showMembershipStatus(false), then logout here. Code 9 with
        // NO_INTERNET gets no extra toast, because the dialog already covers it.
        if (errCode == ErrorCodes.NO_INTERNET && code != 9) {
            Logger.showToast(this, errMsg, Toast.LENGTH_SHORT);
        } else if (errCode == ErrorCodes.SERVER_ERROR) {
            Logger.showToast(this, "Error : " + errMsg, Toast.LENGTH_SHORT);

        } else if (errCode == ErrorCodes.SESSION_EXPIRED) {
            logout();
        }
    }


    /**
     * Called on a successful response, contains the response payload
     *
     * @param data API response
     * @param code API code for the request
     */
    @Override
    public void onSuccess(Object data, int code) {
        // Each branch casts data to the response type for its code. Handing a response to the
        // wrong code would throw ClassCastException.
        if (code == 1) {
            hideProgress();
            LoginResponse loginResponse = (LoginResponse) data;
            if (loginResponse.getSuccess()) {
                // The label depends on whether the id typed into the password form, loginInput, is
                // an email.
                if (Logger.isEmail(loginInput)) {
                    accessManager.recordLogin("email/password");
                } else {
                    accessManager.recordLogin("mobile/password");
                }
                preferenceStore.setUserId(loginResponse.getUserId());
                preferenceStore.setCustomUserId(loginResponse.getCustomUserId());
                preferenceStore.setFirstName(loginResponse.getFirstName());
                preferenceStore.setLastName(loginResponse.getLastName());
                preferenceStore.setMobileNo(loginResponse.getMobileNo());
                preferenceStore.setEmailId(loginResponse.getEmailId());

                // Initialising tokens
                preferenceStore.setAccessToken(loginResponse.getAT());
                preferenceStore.setRefreshToken(loginResponse.getRT());

                // Loading up the data once more
                Intent toStart = new Intent(StartActivity.this, StartActivity.class);
                // Starting a fresh StartActivity and finishing this one runs onCreate again with
                // the stored user and tokens, so the access list loads through the normal start
                // path. The tokens must already be stored, because loadAccessList sends the access
                // token from preferenceStore. The code 16 and 23 branches repeat this sequence and must
                // stay in step with it.
                toStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toStart);
                finish();
            } else {
                Toast.makeText(this, "" + loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (code == 9) {
            hideProgress();
            try {
                // The try block covers a null response or null node list. A NullPointerException
                // from either falls through to the single retry below.
                AccessListResponse accessListResponse = ((AccessListResponse) data);
                Logger.debug("AccessListResponse : " + (new Gson()).toJson(data));
                List<NodeInfo> nodes = accessListResponse.getNodes();
                // A non-empty list starts the app with the current timestamp narrowed to int. An
                // empty list shows the expired or missing membership message, depending on
                // getExpiredMembershipsPresent.
                if (nodes.size() > 0) {
                    startApplication(nodes, (int) Logger.currentTimestamp());
                } else {
                    if (accessListResponse.getExpiredMembershipsPresent()) {
                        showMembershipStatus(true);
                    } else {
                        showMembershipStatus(false);
                    }
                }

            } catch (NullPointerException ex) {
                // First failure: the request is sent again with skipLocalData "true", and
                // localDataRetried is set so that a second failure logs out instead of looping.
                Logger.debug("Error thrown in parsing local info");
                if (localDataRetried) {
                    logout();
                } else {
                    localDataRetried = true;
                    HashMap<String, String> formValues = new HashMap<>();
                    formValues.put("AT", preferenceStore.getAccessToken());
                    formValues.put("skipLocalData", "true");
                    new AccessListRequest().execute(formValues, preferenceStore, StartActivity.this, 9);
                }
            }
        } else if (code == 2) {
            hideProgress();
            SendOTPResponse sendOTPResponse = (SendOTPResponse) data;
            // Switches the register form to step 2: the id field is hidden, and the name, OTP and
            // password fields appear. isRegisterStep is set so that the next register click
            // submits instead of requesting another OTP.
            binding.codeLayout.setVisibility(View.VISIBLE);
            binding.addressLayout.setVisibility(View.VISIBLE);
            binding.cityLayout.setVisibility(View.GONE);
            binding.zipLayout.setVisibility(View.VISIBLE);
            binding.notesLayout.setVisibility(View.VISIBLE);
            binding.stepLabel.setVisibility(View.VISIBLE);
            binding.backButton.setVisibility(View.GONE);
            binding.nextButton.setText(getString(R.string.register_step_2));
            Logger.showToast(this, "We have sent you a 6 digit OTP for registration. Enter it here to finish your registration process.", Toast.LENGTH_LONG);
            // This timer is ended by the zipInput text watcher on the first OTP keystroke.
            TimingTracker.startTimer("TIME_FOR_REGISTRATION_OTP");
            isRegisterStep = true;
        } else if (code == 3) {
            hideProgress();
            // The registration label is chosen by whether registerInput, from step 1, is an email.
            if (Logger.isEmail(registerInput)) {
                accessManager.recordRegistration("email/password");
            } else {
                accessManager.recordRegistration("mobile/password");
            }
            RegisterResponse registerResponse = (RegisterResponse) data;
            // The register panel is swapped for scrollContainer, and the form is put back into its
            // step 1 layout with isRegisterStep cleared. The name fields stay visible until
            // new_user_register hides them again.
            binding.formScroll.setVisibility(View.GONE);
            binding.scrollContainer.setVisibility(View.VISIBLE);

            Logger.showToast(this, "Registered successfully. You can login now.", Toast.LENGTH_LONG);

            binding.codeLayout.setVisibility(View.VISIBLE);
            binding.addressLayout.setVisibility(View.VISIBLE);
            binding.cityLayout.setVisibility(View.VISIBLE);
            binding.zipLayout.setVisibility(View.GONE);
            binding.notesLayout.setVisibility(View.GONE);
            binding.stepLabel.setVisibility(View.GONE);
            binding.backButton.setVisibility(View.VISIBLE);
            binding.nextButton.setText(getString(R.string.register_step_1));
            isRegisterStep = false;

        } else if (code == 4) {
            hideProgress();
            ResetOTPResponse resetOTPResponse = (ResetOTPResponse) data;
            // Switches the reset form to step 2, with OTP and new password fields. isResetStep is
            // set so the next reset_proceed click submits.
            binding.dobLayout.setVisibility(View.GONE);
            binding.genderLayout.setVisibility(View.VISIBLE);
            binding.countryLayout.setVisibility(View.VISIBLE);
            binding.infoText.setVisibility(View.VISIBLE);
            binding.skipButton.setVisibility(View.GONE);
            binding.doneButton.setText(getString(R.string.reset_step_2));
            Logger.showToast(this, "We have sent you a 6 digit OTP. Enter it here to reset your password.", Toast.LENGTH_LONG);
            isResetStep = true;
        } else if (code == 5) {
            hideProgress();
            ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) data;
            Logger.showToast(this, "Reset password successfully. You can login now.", Toast.LENGTH_LONG);
            // Returns to the login panel and restores the step 1 reset layout, so reopening the
            // reset form starts with the id field again.
            binding.bottomScroll.setVisibility(View.GONE);
            binding.passwordScroll.setVisibility(View.VISIBLE);
            binding.dobLayout.setVisibility(View.VISIBLE);
            binding.genderLayout.setVisibility(View.GONE);
            binding.countryLayout.setVisibility(View.GONE);
            binding.infoText.setVisibility(View.GONE);
            binding.skipButton.setVisibility(View.VISIBLE);
            binding.doneButton.setText(getString(R.string.reset_step_1));
            isResetStep = false;
        } else if (code == 6) {
            // Code 6 is the resend of the reset OTP and code 7 the resend of the registration OTP;
            // both only confirm the resend with a toast.
            hideProgress();
            Logger.showToast(this, "Successfully sent OTP again", Toast.LENGTH_LONG);
        } else if (code == 7) {
            hideProgress();
            SendOTPResponse sendOTPResponse = (SendOTPResponse) data;
            Logger.showToast(this, "Successfully sent OTP again", Toast.LENGTH_LONG);
        } else if (code == 19) {
            hideProgress();
            SendDeviceVerificationOTPResponse otpResponse = (SendDeviceVerificationOTPResponse) data;
            // Switches device verification to step 2, showing the OTP field. resend_vd_otp reuses
            // code 19, so a resend runs this branch again, and because the form is already in step
            // 2 the layout stays the same.
            binding.searchLayout.setVisibility(View.GONE);
            binding.usernameLayout.setVisibility(View.VISIBLE);
            binding.linkText.setVisibility(View.VISIBLE);
            binding.retryButton.setVisibility(View.GONE);
            binding.submitButton.setText(getString(R.string.vd_step_2));
            Logger.showToast(this, "We have sent you a 6 digit OTP. Enter it here to verify your device.", Toast.LENGTH_LONG);
            isDeviceStep = true;
        } else if (code == 20) {
            hideProgress();
            VerifyDeviceResponse verifyDeviceResponse = (VerifyDeviceResponse) data;
            Logger.showToast(this, "Verified device successfully. You can login now.", Toast.LENGTH_LONG);
            // Returns to the login panel and restores the step 1 device layout, with isDeviceStep
            // cleared.
            binding.contentScroll.setVisibility(View.GONE);
            binding.passwordScroll.setVisibility(View.VISIBLE);
            binding.searchLayout.setVisibility(View.VISIBLE);
            binding.usernameLayout.setVisibility(View.GONE);
            binding.linkText.setVisibility(View.GONE);
            binding.retryButton.setVisibility(View.VISIBLE);
            binding.submitButton.setText(getString(R.string.vd_step_1));
            isDeviceStep = false;
        } else if (code == 15) {
            hideProgress();
            BaseResponse baseResponse = (RequestLoginOTPResponse) data;
            // Only a successful response shows the OTP field and swaps the buttons. A failed
            // response shows nothing beyond hiding the progress bar.
            if (baseResponse.getSuccess()) {
                binding.nameLayout.setVisibility(View.VISIBLE);
                binding.primaryButton.setVisibility(View.VISIBLE);
                binding.secondaryButton.setVisibility(View.GONE);
                Logger.showMessage(getApplicationContext(), baseResponse.getMessage());
                // This timer is ended by the phoneInput text watcher on the first keystroke of the
                // OTP.
                TimingTracker.startTimer("TIME_FOR_LOGIN_OTP");
            }

        } else if (code == 16) {
            hideProgress();
            LoginWithOTPResponse loginWithOTPResponse = (LoginWithOTPResponse) data;
            if (loginWithOTPResponse.getSuccess()) {

                // The label is chosen by whether loginOtpInput, from the OTP form, is an email.
                if (Logger.isEmail(loginOtpInput)) {
                    accessManager.recordLogin("email/OTP");
                } else {
                    accessManager.recordLogin("mobile/OTP");
                }
                preferenceStore.setUserId(loginWithOTPResponse.getUserId());
                preferenceStore.setCustomUserId(loginWithOTPResponse.getCustomUserId());
                preferenceStore.setFirstName(loginWithOTPResponse.getFirstName());
                preferenceStore.setLastName(loginWithOTPResponse.getLastName());
                preferenceStore.setMobileNo(loginWithOTPResponse.getMobileNo());
                preferenceStore.setEmailId(loginWithOTPResponse.getEmailId());

                // Initialising tokens
                preferenceStore.setAccessToken(loginWithOTPResponse.getAT());
                preferenceStore.setRefreshToken(loginWithOTPResponse.getRT());

                // Loading up the data once more
                Intent toStart = new Intent(StartActivity.this, StartActivity.class);
                toStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toStart);
                finish();
            } else {
                Logger.showMessage(getApplicationContext(), loginWithOTPResponse.getMessage());
            }
        } else if (code == 23) {
            hideProgress();
            Logger.debug("LOGIN_WITH_OAUTH Done");
            LoginWithOAUTHResponse loginWithOAUTHResponse = (LoginWithOAUTHResponse) data;
            if (loginWithOAUTHResponse.getSuccess()) {

                // The same storing and restart sequence as the password login, with a fixed OAuth
                // label.
                accessManager.recordLogin("OAUTH/google");
                preferenceStore.setUserId(loginWithOAUTHResponse.getUserId());
                preferenceStore.setCustomUserId(loginWithOAUTHResponse.getCustomUserId());
                preferenceStore.setFirstName(loginWithOAUTHResponse.getFirstName());
                preferenceStore.setLastName(loginWithOAUTHResponse.getLastName());
                preferenceStore.setMobileNo(loginWithOAUTHResponse.getMobileNo());
                preferenceStore.setEmailId(loginWithOAUTHResponse.getEmailId());

                // Initialising tokens
                preferenceStore.setAccessToken(loginWithOAUTHResponse.getAT());
                preferenceStore.setRefreshToken(loginWithOAUTHResponse.getRT());

                // Loading up the data once more
                Intent toStart = new Intent(StartActivity.this, StartActivity.class);
                toStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toStart);
                finish();
            } else {
                Logger.showMessage(getApplicationContext(), loginWithOAUTHResponse.getMessage());
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the One Tap intent started by launchOneTapUi, is handled; any other
        // result is ignored.
        switch (requestCode) {
            case 2:
                try {
                    // getSignInCredentialFromIntent throws ApiException when the user closes the
                    // sheet or the sign-in fails; those cases are handled in the catch below.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    // A null ID token leaves the screen as it is, with no request and no message.
                    if (idToken != null) {
                        // Got an ID token from Google. Use it to authenticate
                        // with your backend.
                        Logger.debug("Got ID token");
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        formValues.put("oauthProvider", "google");
                        formValues.put("idToken", idToken);
                        // The token goes to the backend under "idToken" with provider "google";
                        // the result arrives in the code 23 branch of onSuccess.
                        new LoginWithOAuthRequest().execute(formValues, preferenceStore, StartActivity.this, 23);

                    }
                } catch (ApiException e) {
                    // CANCELED is handled quietly, apart from clearing oneTapEnabled. Network
                    // errors and any other status each show a short toast.
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Logger.debug("One-tap dialog was closed.");
                            oneTapEnabled = false;
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            Logger.debug("One-tap encountered a network error.");
                            Logger.showToast(StartActivity.this, "Network error", Toast.LENGTH_SHORT);
                            break;
                        default:
                            Logger.showToast(StartActivity.this, "Uknown error", Toast.LENGTH_SHORT);
                            Logger.debug("Couldn't get credential from result." + e.getLocalizedMessage());
                            break;
                    }
                }
                break;

        }
    }

    /**
     * Dispatches every registered click by view id. Two-step forms check their step flag to decide
     * whether to request an OTP or submit it, and navigation cases only toggle panel visibility.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login_with_password: {
                binding.passwordScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.VISIBLE);
            }
            break;

            // The resend countdown starts as soon as validation passes, before the OTP request
            // returns, so it runs even if the request fails.
            case R.id.get_login_otp: {
                if (validateOtpRequest()) {
                    showProgress();
                    startResendCountdown();
                    HashMap<String, String> formValues = new HashMap<String, String>();
                    if (Logger.isEmail(loginOtpInput)) {
                        formValues.put("emailId", loginOtpInput);
                    } else {
                        formValues.put("mobileNo", loginOtpInput);
                    }
                    new RequestLoginOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 15);
                }
            }
            break;

            // Sends the id under emailId or mobileNo, chosen by Logger.isEmail, together with the
            // code from phoneInput; the response comes back as code 16.
            case R.id.btn_login_otp_submit: {
                if (validateLoginOtpForm()) {
                    showProgress();
                    HashMap<String, String> formValues = new HashMap<String, String>();
                    if (Logger.isEmail(loginOtpInput)) {
                        formValues.put("emailId", loginOtpInput);
                    } else {
                        formValues.put("mobileNo", loginOtpInput);
                    }
                    formValues.put("OTP", loginOtpCode);
                    new LoginWithOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 16);
                }
            }
            break;

            case R.id.login_goBack: {
                binding.passwordScroll.setVisibility(View.VISIBLE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.formScroll.setVisibility(View.GONE);
            }
            break;

            // Step 1 sends an OTP to registerInput with code 2, and the code 2 success sets
            // isRegisterStep. Step 2 submits names, password and OTP with code 3, using the id
            // captured in step 1.
            case R.id.register:
                Logger.hideKeyboard(StartActivity.this, binding.nextButton);
                if (!isRegisterStep) {
                    //Send OTP
                    if (validateRegisterMobile()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        if (Logger.isEmail(registerInput)) {
                            formValues.put("emailId", registerInput);
                        } else {
                            formValues.put("mobileNo", registerInput);
                        }
                        new SendOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 2);
                    }
                } else {
                    //verify
                    if (validateRegisterForm()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        formValues.put("firstName", firstName);
                        formValues.put("lastName", lastName);
                        if (Logger.isEmail(registerInput)) {
                            formValues.put("emailId", registerInput);
                        } else {
                            formValues.put("mobileNo", registerInput);
                        }
                        formValues.put("password", registerPassword);
                        formValues.put("OTP", registerOtp);
                        new RegisterRequest().execute(formValues, preferenceStore, StartActivity.this, 3);
                    }
                }
                break;

            //LOgin Start
            case R.id.login: {
                Logger.hideKeyboard(StartActivity.this, binding.resendButton);
                // The progress bar is shown only after validation passes, so an invalid form
                // leaves the screen idle and shows only the field errors.
                if (validateLoginForm()) {
                    HashMap<String, String> formValues = new HashMap<String, String>();
                    if (Logger.isEmail(loginInput)) {
                        formValues.put("emailId", loginInput);
                    } else {
                        formValues.put("mobileNo", loginInput);
                    }
                    formValues.put("password", loginPassword);
                    // The OTP is sent only while pinLayout is visible, which matches
                    // validateLoginForm's rule for requiring it.
                    if (binding.pinLayout.getVisibility() == View.VISIBLE) {
                        formValues.put("OTP", loginOtp);
                    }
                    showProgress();
                    new LoginRequest().execute(formValues, preferenceStore, StartActivity.this, 1);
                }
            }
            break;
            // Login End

            // Reset start
            case R.id.forgot_password_reset: {
                // Opens the reset panel by hiding every other panel. The same hide-all, show-one
                // pattern is used by the other navigation cases below.
                binding.passwordScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.formScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.bottomScroll.setVisibility(View.VISIBLE);
                binding.contentScroll.setVisibility(View.GONE);
            }
            break;

            case R.id.reset_go_back: {
                binding.passwordScroll.setVisibility(View.VISIBLE);
                binding.formScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.bottomScroll.setVisibility(View.GONE);
                binding.contentScroll.setVisibility(View.GONE);
            }
            break;

            // Step 1 requests a reset OTP with code 4, and the code 4 success sets isResetStep.
            // Step 2 sends resetInput, the new password and the OTP with code 5.
            case R.id.reset_proceed: {
                Logger.hideKeyboard(StartActivity.this, binding.doneButton);
                if (!isResetStep) {
                    //Send OTP
                    if (validateResetMobile()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        if (Logger.isEmail(resetInput)) {
                            formValues.put("emailId", resetInput);
                        } else {
                            formValues.put("mobileNo", resetInput);
                        }
                        new ResetOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 4);
                    }
                } else {
                    //Verify
                    if (validateResetForm()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        if (Logger.isEmail(resetInput)) {
                            formValues.put("emailId", resetInput);
                        } else {
                            formValues.put("mobileNo", resetInput);
                        }
                        formValues.put("password", resetPassword);
                        formValues.put("OTP", resetOtp);
                        new ResetPasswordRequest().execute(formValues, preferenceStore, StartActivity.this, 5);
                    }
                }
            }
            break;
            //Reset End

            case R.id.vd_go_back: {
                binding.passwordScroll.setVisibility(View.VISIBLE);
                binding.formScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.bottomScroll.setVisibility(View.GONE);
                binding.contentScroll.setVisibility(View.GONE);
            }
            break;

            case R.id.verify_device: {
                binding.passwordScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.formScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.bottomScroll.setVisibility(View.GONE);
                binding.contentScroll.setVisibility(View.VISIBLE);
            }
            break;

            // Step 1 requests a device OTP with code 19, and the code 19 success sets
            // isDeviceStep. Step 2 sends deviceInput and the OTP with code 20.
            case R.id.vd_proceed: {
                Logger.hideKeyboard(StartActivity.this, binding.submitButton);
                if (!isDeviceStep) {
                    //Send OTP
                    if (validateDeviceMobile()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        if (Logger.isEmail(deviceInput)) {
                            formValues.put("emailId", deviceInput);
                        } else {
                            formValues.put("mobileNo", deviceInput);
                        }
                        new SendDeviceVerificationOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 19);
                    }
                } else {
                    //Verify
                    if (validateDeviceOtp()) {
                        showProgress();
                        HashMap<String, String> formValues = new HashMap<String, String>();
                        if (Logger.isEmail(deviceInput)) {
                            formValues.put("emailId", deviceInput);
                        } else {
                            formValues.put("mobileNo", deviceInput);
                        }
                        formValues.put("OTP", deviceOtp);
                        new VerifyDeviceRequest().execute(formValues, preferenceStore, StartActivity.this, 20);
                    }
                }
            }
            break;

            // No validation runs here; it sends registerInput as captured by the last
            // validateRegisterMobile.
            case R.id.resend_otp:
                HashMap<String, String> formValues = new HashMap<String, String>();
                if (Logger.isEmail(registerInput)) {
                    formValues.put("emailId", registerInput);
                } else {
                    formValues.put("mobileNo", registerInput);
                }
                showProgress();
                new ResendOtpRequest().execute(formValues, preferenceStore, StartActivity.this, 7);
                break;

            case R.id.resend_reset_otp:
                // Variables declared in a switch case without braces are in scope for the rest of
                // the switch, so each resend case needs its own map name.
                HashMap<String, String> values = new HashMap<String, String>();
                if (Logger.isEmail(resetInput)) {
                    values.put("emailId", resetInput);
                } else {
                    values.put("mobileNo", resetInput);
                }
                showProgress();
                new ResendResetOtpRequest().execute(values, preferenceStore, StartActivity.this, 6);
                break;

            case R.id.resend_vd_otp:
                // Reuses the send request and code 19 rather than a separate resend code, so the
                // code 19 success branch handles the response.
                HashMap<String, String> valuesVd = new HashMap<String, String>();
                if (Logger.isEmail(deviceInput)) {
                    valuesVd.put("emailId", deviceInput);
                } else {
                    valuesVd.put("mobileNo", deviceInput);
                }
                showProgress();
                new SendDeviceVerificationOtpRequest().execute(valuesVd, preferenceStore, StartActivity.this, 19);
                break;

            // Opens registration in its step 1 layout, with the name fields hidden until the OTP
            // has been sent.
            case R.id.new_user_register:
                binding.passwordScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.formScroll.setVisibility(View.VISIBLE);

                binding.codeLayout.setVisibility(View.GONE);
                binding.addressLayout.setVisibility(View.GONE);

                binding.scrollContainer.setVisibility(View.GONE);
                binding.bottomScroll.setVisibility(View.GONE);
                binding.contentScroll.setVisibility(View.GONE);
                break;

            case R.id.old_user_login:
                binding.formScroll.setVisibility(View.GONE);
                binding.scrollContainer.setVisibility(View.GONE);
                binding.passwordScroll.setVisibility(View.VISIBLE);
                binding.bottomScroll.setVisibility(View.GONE);
                break;

            case R.id.add_new_device:
                openAddDevice();
                break;

            // logout runs first, then the login panel is shown and finishOnPause is cleared,
            // undoing what showMembershipStatus set.
            case R.id.signout:
                logout();
                binding.hintText.setVisibility(View.GONE);
                binding.captionText.setVisibility(View.GONE);
                binding.errorText.setVisibility(View.VISIBLE);
                binding.passwordScroll.setVisibility(View.VISIBLE);
                finishOnPause = false;
                break;

            // Opens the policy page in whatever app handles ACTION_VIEW for that URL.
            case R.id.policy:
                Logger.debug("Clicked on policy link");
                Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/ems/policy.html"));
                startActivity(policyIntent);
                break;
            case R.id.tv_resendOTPClick:
                if (validateOtpRequest()) {
                    showProgress();
                    // After one resend the link is disabled and relabelled, and nothing in this
                    // class re-enables it.
                    binding.versionText.setEnabled(false);
                    binding.versionText.setText("Resent OTP");
                    binding.versionText.setTextColor(getResources().getColor(R.color.online));
                    HashMap<String, String> formValuesResend = new HashMap<String, String>();
                    if (Logger.isEmail(loginOtpInput)) {
                        formValuesResend.put("emailId", loginOtpInput);
                    } else {
                        formValuesResend.put("mobileNo", loginOtpInput);
                    }
                    new RequestLoginOtpRequest().execute(formValuesResend, preferenceStore, StartActivity.this, 15);
                }
                break;
        }
    }

    /**
     * Opens AddDeviceActivity on top without finishing this activity, so back returns here.
     */
    @Override
    void openAddDevice() {
        Intent toAddDevice = new Intent(StartActivity.this, AddDeviceActivity.class);
        toAddDevice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toAddDevice);
    }

    /**
     * Called in onCreate before setContentView.
     */
    private void enableFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides the request progress bar. Every onSuccess branch and onError call it, so a returned
     * request never leaves it showing.
     */
    void hideProgress() {

        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shown by the click handlers just before a request is sent.
     */
    void showProgress() {

        binding.progressBar.setVisibility(View.VISIBLE);
    }
}
