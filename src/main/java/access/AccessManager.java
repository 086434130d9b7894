/*
 * Turns sign-in, registration, scan and lock-action milestones into log lines through Logger.info.
 * Each public method only picks an event name and formats a value, then passes both to record,
 * which adds the user id read from the session at that moment. Nothing is sent or stored here.
 */
package access;

import android.content.Context;

import analytics.ActionDetails;
import app.support.Logger;
import app.support.PreferenceStore;
import services.singularity.securepass.view.activity.HomeActivity;

/**
 * Records the user's sign-in and lock events and timings for analytics, tagged with the stored
 * user.
 */
public class AccessManager {
    private final Context context;
    private final PreferenceStore session;

    public AccessManager(Context context, PreferenceStore session) {
        this.context = context;
        this.session = session;
    }

    /**
     * Logs the elapsed time it is given; nothing is timed here.
     */
    public void startLoginOtpTimer(long elapsedMs) {
        record("LOGIN_OTP_ENTRY_TIME", String.valueOf(elapsedMs));
    }

    public void startRegistrationOtpTimer(long elapsedMs) {
        record("REGISTRATION_OTP_ENTRY_TIME", String.valueOf(elapsedMs));
    }

    public void recordLogin(String method) {
        record("LOGIN", method);
    }

    public void recordRegistration(String method) {
        record("REGISTRATION", method);
    }

    public void logHomePageLoad(long elapsedMs) {
        record("HOME_PAGE_LOAD_TIME", String.valueOf(elapsedMs));
    }

    public void logScanStart() {
        // The value is empty, so the line reads "Analytics SCAN_START :  (user …)".
        record("SCAN_START", "");
    }

    public void logFirstBleDevice(long elapsedMs) {
        record("FIRST_BLE_DEVICE_TIME", String.valueOf(elapsedMs));
    }

    public void logFirstUaspDevice(long elapsedMs, ActionDetails details) {
        record("FIRST_ACCESSIBLE_DEVICE_TIME", elapsedMs + " " + details);
    }

    public void logManualSelection(long elapsedMs) {
        record("MANUAL_SELECTION_TIME", String.valueOf(elapsedMs));
    }

    public void logActionStart(HomeActivity.PendingAction action, ActionDetails details) {
        record("ACTION_START", action + " " + details);
    }

    public void logActionSuccess(long elapsedMs, HomeActivity.PendingAction action, ActionDetails details) {
        record("ACTION_SUCCESS", action + " in " + elapsedMs + " ms, " + details);
    }

    public void logActionFailure(long elapsedMs, HomeActivity.PendingAction action, int code, String message,
                                 ActionDetails details) {
        record("ACTION_FAILURE", action + " in " + elapsedMs + " ms, error " + code + " " + message + ", " + details);
    }

    /**
     * The user id is read on every call, so events after a change of user carry the new id;
     * recordLogin("OTP") for user 42 logs "Analytics LOGIN : OTP (user 42)".
     */
    private void record(String event, String value) {
        Logger.info("Analytics " + event + " : " + value + " (user " + session.getUserId() + ")");
    }
}
