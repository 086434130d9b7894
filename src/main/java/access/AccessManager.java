package access;

import android.content.Context;

import app.support.Logger;
import app.support.PreferenceStore;

/**
 * Records the user's sign-in events and timings for analytics, tagged with the stored user.
 */
public class AccessManager {
    private final Context context;
    private final PreferenceStore session;

    public AccessManager(Context context, PreferenceStore session) {
        this.context = context;
        this.session = session;
    }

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

    private void record(String event, String value) {
        Logger.info("Analytics " + event + " : " + value + " (user " + session.getUserId() + ")");
    }
}
