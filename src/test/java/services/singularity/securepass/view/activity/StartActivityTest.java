/*
 * End-to-end Robolectric tests of StartActivity's sign-in flows against a BackendServer started on
 * a free port for each test. Every test builds a fresh activity, drives it by tapping views and
 * setting text, then uses Phone.await to poll for the asynchronous outcome: a stored user id, a
 * view turning visible, a toast, or the next started activity. One-time codes are read back from
 * the server with otpSentTo, so tests type exactly the code that was issued. signInWithPassword
 * doubles as setup, leaving a signed-in user in PreferenceStore and an empty queue of started
 * activities for the launch that follows.
 */
package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Phone.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.identity.AccountPickerActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;

import app.support.PreferenceStore;
import backend.BackendServer;
import testing.Phone;
import services.singularity.securepass.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private BackendServer server;
    private Application app;
    private PreferenceStore store;

    /**
     * Port 0 lets the server pick a free port, and baseUrl is read only after start; the property
     * is set before any activity is built, so every launch in a test sees this server's address.
     */
    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0, testing.Backend.SEED, new PrintStream(System.out)).start();
        System.setProperty("securepass.api_base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        store = new PreferenceStore(app);
    }

    /**
     * Stopping the server and clearing the property keep one test's server and address from
     * carrying into the next.
     */
    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("securepass.api_base_url");
    }

    @Test
    public void withoutStoredUserShowsSignInForm() {
        StartActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_otp_form).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heading_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }

    /**
     * The first launch after sign-in leads to IntroActivity; once the what's-new screen is marked
     * seen, the same launch leads to HomeActivity instead.
     */
    @Test
    public void storedUserGoesToIntroFirstAndHomeAfterwards() {
        signInWithPassword("asha@example.com", "asha1234");

        launch();
        // Each poll pops one started intent, so any other activities started first are skipped
        // until IntroActivity comes up.
        await(() -> startedNext() == IntroActivity.class);
        assertNotNull(store.getAccessList());

        store.markWhatsNewSeen();
        launch();
        await(() -> startedNext() == HomeActivity.class);
    }

    @Test
    public void userWithoutAccessSeesMembershipMessageAndCanSignOut() {
        signInWithPassword("meera@example.com", "meera1234");
        StartActivity activity = launch();
        TextView message = activity.findViewById(R.id.no_house_wait);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString().contains("Meera"));
        assertTrue(message.getText().toString().contains("not a member"));

        // Signing out clears the stored user id and finishes the activity, both checked right
        // after the tap.
        tap(activity, R.id.signout);
        assertFalse(store.hasCustomUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredMembershipIsNamedAsSuch() {
        signInWithPassword("kiran@example.com", "kiran1234");
        StartActivity activity = launch();
        TextView message = activity.findViewById(R.id.no_house_wait);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString().contains("expired"));
    }

    @Test
    public void passwordSignInStoresTheUserAndRestarts() {
        // The id here is a phone number rather than an email; it resolves to the same seeded user,
        // 101.
        signInWithPassword("9876543210", "asha1234");

        assertEquals(101, store.getCustomUserId());
        assertEquals("Asha", store.getFirstName());
        assertFalse(store.getAccessToken().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() {
        StartActivity activity = launch();
        tap(activity, R.id.login_with_password);
        type(activity, R.id.login_mnoei, "asha@example.com");
        type(activity, R.id.login_password, "wrong-pass");
        tap(activity, R.id.login);

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : Invalid"));
        assertFalse(store.hasCustomUserId());
    }

    /**
     * For this account the correct password is not enough: the OTP field appears, and sign-in
     * completes only with the code the server sent.
     */
    @Test
    public void restrictedDeviceIsAskedForAnOtp() {
        StartActivity activity = launch();
        tap(activity, R.id.login_with_password);
        type(activity, R.id.login_mnoei, "ravi@example.com");
        type(activity, R.id.login_password, "ravi1234");
        tap(activity, R.id.login);
        View otpField = activity.findViewById(R.id.login_otp_wrap);
        await(() -> otpField.getVisibility() == View.VISIBLE);

        // Picks a code sure to differ from the one sent: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        type(activity, R.id.login_otp, "000000".equals(server.otpSentTo("ravi@example.com")) ? "111111" : "000000");
        tap(activity, R.id.login);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error : Invalid or expired OTP"));
        type(activity, R.id.login_otp, server.otpSentTo("ravi@example.com"));
        tap(activity, R.id.login);
        await(store::hasCustomUserId);
    }

    @Test
    public void oneTimeCodeSignInWithOneResend() {
        StartActivity activity = launch();
        type(activity, R.id.login_otp_mnoei, "asha@example.com");
        tap(activity, R.id.get_login_otp);
        View codeField = activity.findViewById(R.id.login_with_otp_wrap);
        await(() -> codeField.getVisibility() == View.VISIBLE);
        TextView resend = activity.findViewById(R.id.tv_resendOTPClick);
        assertEquals(View.GONE, resend.getVisibility());

        // The resend link is gone right after the code is sent and visible once 31 seconds of
        // main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        String first = server.otpSentTo("asha@example.com");
        tap(activity, R.id.tv_resendOTPClick);
        // The link is disabled as soon as it is tapped, before the server has answered.
        assertFalse(resend.isEnabled());
        await(() -> !first.equals(server.otpSentTo("asha@example.com")));

        type(activity, R.id.login_with_otp, server.otpSentTo("asha@example.com"));
        tap(activity, R.id.btn_login_otp_submit);
        await(store::hasCustomUserId);
        // A successful code sign-in restarts StartActivity itself rather than going straight on.
        assertEquals(StartActivity.class, startedNext());
    }

    @Test
    public void googleSignInUsesTheChosenAccount() {
        StartActivity activity = launch();
        tap(activity, R.id.sign_in_google);
        // Google sign-in first asks for confirmation; only the positive answer starts the account
        // picker.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // The picker is built from the intent the app started, given an address in its input and
        // confirmed, and its result is then handed to the activity by hand with request code 2.
        Activity picker = Robolectric.buildActivity(AccountPickerActivity.class, pickerIntent).setup().get();
        ((TextView) picker.findViewById(android.R.id.input)).setText("asha@example.com");
        picker.findViewById(android.R.id.button1).performClick();
        activity.onActivityResult(2, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        await(store::hasCustomUserId);
        assertEquals("Asha", store.getFirstName());
    }

    @Test
    public void registerWithOtpThenSignIn() {
        StartActivity activity = launch();
        tap(activity, R.id.new_user_register);
        type(activity, R.id.register_mobile_no, "9555512345");
        tap(activity, R.id.register);
        View otpField = activity.findViewById(R.id.register_otp_wrap);
        await(() -> otpField.getVisibility() == View.VISIBLE);

        String first = server.otpSentTo("9555512345");
        tap(activity, R.id.resend_otp);
        await(() -> !first.equals(server.otpSentTo("9555512345")));
        // The app's answer to the resend comes after the server's, and its toast would be the latest.
        await(() -> "Successfully sent OTP again".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.register_fname, "Nila");
        type(activity, R.id.register_lname, "Iyer");
        // The first code was replaced by the resend, so the server turns it down as invalid or
        // expired.
        type(activity, R.id.register_otp, first);
        type(activity, R.id.register_password, "nila1234");
        tap(activity, R.id.register);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error : Invalid or expired OTP"));

        type(activity, R.id.register_otp, server.otpSentTo("9555512345"));
        tap(activity, R.id.register);
        // After registering, the app returns to the login form; signing in with the new password
        // proves the account exists.
        await(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        signInWithPassword("9555512345", "nila1234");
        assertEquals("Nila", store.getFirstName());
    }

    @Test
    public void resetForgottenPassword() {
        StartActivity activity = launch();
        tap(activity, R.id.forgot_password_reset);
        type(activity, R.id.reset_mobile_no, "asha@example.com");
        tap(activity, R.id.reset_proceed);
        View otpField = activity.findViewById(R.id.reset_otp_wrap);
        await(() -> otpField.getVisibility() == View.VISIBLE);
        String first = server.otpSentTo("asha@example.com");
        tap(activity, R.id.resend_reset_otp);
        await(() -> !first.equals(server.otpSentTo("asha@example.com")));

        // The code typed is the latest one, issued by the resend.
        type(activity, R.id.reset_otp, server.otpSentTo("asha@example.com"));
        type(activity, R.id.reset_password, "fresh1234");
        tap(activity, R.id.reset_proceed);
        await(() -> activity.findViewById(R.id.login_otp_form).getVisibility() == View.VISIBLE);

        signInWithPassword("asha@example.com", "fresh1234");
        assertEquals(101, store.getCustomUserId());
    }

    @Test
    public void invalidResetIdShowsItsErrorOnTheResetForm() {
        StartActivity activity = launch();
        tap(activity, R.id.forgot_password_reset);
        // Proceeding with no id typed puts the error on the reset form's id wrapper.
        tap(activity, R.id.reset_proceed);

        assertNotNull(((TextInputLayout) activity.findViewById(R.id.reset_mnoei_wrap)).getError());
    }

    @Test
    public void verifyThisDeviceThenSignIn() {
        StartActivity activity = launch();
        tap(activity, R.id.verify_device);
        type(activity, R.id.vd_mnoei, "ravi@example.com");
        tap(activity, R.id.vd_proceed);
        View otpField = activity.findViewById(R.id.vd_otp_wrap);
        await(() -> otpField.getVisibility() == View.VISIBLE);
        String first = server.otpSentTo("ravi@example.com");
        tap(activity, R.id.resend_vd_otp);
        await(() -> !first.equals(server.otpSentTo("ravi@example.com")));

        type(activity, R.id.vd_otp, server.otpSentTo("ravi@example.com"));
        tap(activity, R.id.vd_proceed);
        await(() -> activity.findViewById(R.id.login_otp_form).getVisibility() == View.VISIBLE);

        signInWithPassword("ravi@example.com", "ravi1234");
        assertEquals(102, store.getCustomUserId());
    }

    @Test
    public void expiredSessionSignsOut() {
        signInWithPassword("asha@example.com", "asha1234");
        // Expiring sessions on the server makes the stored sign-in stale; the next launch then
        // finishes and clears the stored user id.
        server.expireSessions();

        StartActivity activity = launch();
        await(activity::isFinishing);
        assertFalse(store.hasCustomUserId());
    }

    @Test
    public void unreachableServerOffersARetry() {
        signInWithPassword("asha@example.com", "asha1234");
        // With the server stopped after sign-in, the launch can't reach it and shows a dialog
        // whose positive button reads "OK".
        server.stop();

        launch();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button retry = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("OK", retry.getText().toString());
    }

    private StartActivity launch() {
        // setup() runs the activity through create, start and resume, so its first screen is
        // already shown when this returns.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Signs in through its own activity and waits for it to finish. It then clears the started
     * activities so a caller's startedNext sees only what later launches start.
     */
    private void signInWithPassword(String id, String password) {
        StartActivity activity = launch();
        tap(activity, R.id.login_with_password);
        type(activity, R.id.login_mnoei, id);
        type(activity, R.id.login_password, password);
        tap(activity, R.id.login);
        await(activity::isFinishing);
        assertTrue(store.hasCustomUserId());
        shadowOf(app).clearNextStartedActivities();
    }

    private Class<?> startedNext() {
        // Pops the next started intent, returning null when there is none; a class name that can't
        // be loaded fails the test as an AssertionError.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs work the click posted to the main thread; replies from the
        // server still need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without idling; the tap that follows does the idling.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
