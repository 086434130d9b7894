package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import services.singularity.securepass.retrofit.model.AccessInfo;

/**
 * Static helpers shared by the app: log output, short messages on screen, input checks and clock
 * readings.
 */
public class Logger {
    private static final String TAG = "SecurePass";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static boolean isEmail(String input) {
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    /**
     * A login id is an email address or a mobile number of 10 to 15 digits, with an optional "+".
     */
    public static boolean isValidLoginId(String input) {
        return isEmail(input) || (input != null && input.matches("\\+?[0-9]{10,15}"));
    }

    public static boolean isValidOtp(String otp) {
        return otp != null && otp.matches("[0-9]{6}");
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Two digits, e.g. 7 gives "07".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d", seconds);
    }

    /**
     * Seconds since the epoch.
     */
    public static long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTimeSeconds() {
        return currentTimestamp();
    }

    /**
     * True when now lies within startTime and endTime (epoch seconds, null for no bound), on a day
     * the access allows (daysofWeek from Monday to Sunday, null for every day) and within its
     * hours (seconds since local midnight).
     */
    public static boolean isWithinAccessTime(AccessInfo access, Long startTime, Long endTime) {
        long now = currentTimeSeconds();
        if ((startTime != null && now < startTime) || (endTime != null && now > endTime)) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        List<Boolean> days = access.getDaysofWeek();
        if (days != null && day < days.size() && !Boolean.TRUE.equals(days.get(day))) {
            return false;
        }
        int secondOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
        return secondOfDay >= access.getStartTimeInDay() && secondOfDay <= access.getEndTimeInDay();
    }
}
