/*
 * Static helpers with no mutable state: logging under one tag, toasts, format checks for login ids
 * and six-digit codes, clock readings and US-English date formatting, network and Bluetooth
 * checks, and the access-window test. Every clock reading comes from currentTimestamp, so
 * isWithinAccessTime and the formatters all work in the same epoch seconds. isWithinAccessTime
 * applies its filters in a fixed order (validity range, then weekday, then minute of day), and the
 * first filter that fails decides the result.
 */
package app.support;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import requests.ApiRequest;
import services.singularity.securepass.R;
import services.singularity.securepass.app.MyApplication;
import services.singularity.securepass.retrofit.model.AccessInfo;

/**
 * Static helpers shared by the app: log output, short messages on screen, input checks and clock
 * readings.
 */
public class Logger {
    /**
     * Every log helper writes under this one tag, so filtering the log by it shows all of them.
     */
    private static final String TAG = "SecurePass";

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logVerbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message, int duration) {
        // The toast is shown at once; duration is passed straight through, normally
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static boolean isEmail(String input) {
        // matches() requires the whole string to fit the pattern; null gives false.
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    /**
     * A login id is an email address or a mobile number of 10 to 15 digits, with an optional "+".
     */
    public static boolean isValidLoginId(String input) {
        // The whole string must be digits with at most one leading plus: "+1234567890" passes,
        // while "123456789" (nine digits) and "12-345-67890" fail.
        return isEmail(input) || (input != null && input.matches("\\+?[0-9]{10,15}"));
    }

    public static boolean isValidOtp(String otp) {
        // Exactly six ASCII digits: "012345" passes, "12345" and "1234567" fail, and null gives
        // false.
        return otp != null && otp.matches("[0-9]{6}");
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or view makes this a no-op; the view supplies the window token whose
        // keyboard is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Two digits, e.g. 7 gives "07".
     */
    public static String formatSeconds(int seconds) {
        // At least two digits; larger values keep all of their digits, so 125 gives "125".
        return String.format(Locale.US, "%02d", seconds);
    }

    /**
     * Seconds since the epoch.
     */
    public static long currentTimestamp() {
        // Integer division drops the milliseconds, so 5,999 ms reads as 5 s.
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTimeSeconds() {
        return currentTimestamp();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** SPAC locks advertise often, so a short silence already means one is out of range. */
    public static boolean usesShortActiveWindow(String deviceName) {
        return deviceName != null && deviceName.startsWith("SPAC");
    }

    /** A SPAC or NORMAL lock running its application (not a firmware update). */
    public static boolean isLockName(String name) {
        return lockmanager.AppLogger.isSpacAppName(name) || lockmanager.AppLogger.isNormalAppName(name);
    }

    public static boolean isSpacName(String name) {
        return lockmanager.AppLogger.isSpacAppName(name);
    }

    public static long nowSeconds() {
        return currentTimestamp();
    }

    /** E.g. "15 Dec 2026, 09:30 PM" for seconds since the epoch. */
    public static String formatTimestamp(long seconds) {
        // A new formatter is made on every call, so no SimpleDateFormat is shared between threads;
        // it formats in the device's default time zone.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(seconds * 1000));
    }

    /** E.g. "15 Dec 2026" for seconds since the epoch. */
    public static String formatDate(int seconds) {
        // Multiplying by 1000L widens to long before the product, so large int seconds do not
        // overflow.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(seconds * 1000L));
    }

    /** E.g. "09:30" for 570 minutes after midnight. */
    public static String formatMinutes(int minutes) {
        // Hours are not wrapped: 1500 minutes gives "25:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static float dpToPx(float dp) {
        // Uses the system density, so no Context is needed; 8 dp at density 2.0 gives 16 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, or no active network, both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether the app's server answers a connection within 1.5 s; not for the main thread.
     */
    public static boolean isInternetAvailable() {
        // Try-with-resources closes the socket whether the connect succeeds or times out.
        try (Socket socket = new Socket()) {
            URL server = new URL(ApiRequest.baseUrl());
            // A URL without an explicit port falls back to its scheme's default, e.g. 443 for
            // https.
            int port = server.getPort() != -1 ? server.getPort() : server.getDefaultPort();
            // Times out after 1500 ms; a timeout, a refused connection or a malformed base URL all
            // land in the IOException branch.
            socket.connect(new InetSocketAddress(server.getHost(), port), 1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and reads as off.
        return adapter != null && adapter.isEnabled();
    }

    /** The user id a lock record carries: its first 4 bytes, big-endian. */
    public static int extractUserId(ByteString buffer) {
        // Null or fewer than 4 bytes gives -1; bytes 00 00 01 02 give 258, and bytes FF FF FF FF
        // also give -1.
        return buffer == null || buffer.size() < 4 ? -1 : ByteBuffer.wrap(buffer.toByteArray(), 0, 4).getInt();
    }

    /** The password that clearing a lock's records asks for (the admin_password setting). */
    public static String getAdminPassword() {
        return MyApplication.getInstance().getString(R.string.admin_password);
    }

    /**
     * True when now lies within startTime and endTime (epoch seconds, null for no bound), on a day
     * the access allows (daysofWeek from Monday to Sunday, null for every day) and within its
     * hours (minutes since local midnight).
     */
    public static boolean isWithinAccessTime(AccessInfo access, Long startTime, Long endTime) {
        // Both bounds are inclusive: a now equal to startTime or endTime still passes this check.
        long now = currentTimeSeconds();
        if ((startTime != null && now < startTime) || (endTime != null && now > endTime)) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; adding 5 mod 7 maps Monday (2) to index 0,
        // Saturday (7) to 5 and Sunday (1) to 6.
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        List<Boolean> days = access.getDaysofWeek();
        // Only an explicit TRUE allows the day, so a null or false entry blocks it; a null list,
        // or one too short to reach the index, allows the day.
        if (days != null && day < days.size() && !Boolean.TRUE.equals(days.get(day))) {
            return false;
        }
        // Local wall-clock minutes, e.g. 21:30 gives 1290; both ends of the daily range are
        // inclusive.
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return minuteOfDay >= access.getStartTimeInDay() && minuteOfDay <= access.getEndTimeInDay();
    }
}
