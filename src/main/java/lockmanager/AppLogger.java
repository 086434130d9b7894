/*
 * Static helpers with no state: logging goes to Android's debug log under one tag, and every name
 * check is a case-sensitive prefix test that returns false for null. The composite scan callback
 * uses these checks and isSameAddress to decide, per advertisement, whether a lock is reported or
 * handed to a busy manager.
 */
package lockmanager;

import android.util.Log;

/**
 * The lock SDK's log output and the helpers its managers share: hex dumps, the clock, and the
 * advertised names that tell lock types and modes apart. SPAC locks advertise as "SPAC…" and, in
 * firmware-update mode, "SPACDFU…"; NORMAL locks as "BSRLWK…" and "BSRDFU…".
 */
public class AppLogger {
    private static final String TAG = "SPSDK";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.d(TAG, String.valueOf(message));
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two uppercase hex digits, negative bytes included, so {0x0A,
            // (byte) 0xFF} gives "0AFF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Seconds since the epoch. */
    public static long now() {
        // Integer division truncates, so 1,999 ms after a whole second still gives that second.
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isSpacDfuName(String name) {
        return name != null && name.startsWith("SPACDFU");
    }

    public static boolean isSpacAppName(String name) {
        // The DFU exclusion matters because "SPACDFU…" names also start with "SPAC"; without it a
        // lock in update mode would count as running its application.
        return name != null && name.startsWith("SPAC") && !isSpacDfuName(name);
    }

    public static boolean isSpacDeviceName(String name) {
        return isSpacAppName(name) || isSpacDfuName(name);
    }

    /** A NORMAL lock in firmware-update mode. */
    public static boolean isDfuName(String name) {
        return name != null && name.startsWith("BSRDFU");
    }

    public static boolean isNormalAppName(String name) {
        return name != null && name.startsWith("BSRLWK");
    }

    public static boolean isNormalDeviceName(String name) {
        return isNormalAppName(name) || isDfuName(name);
    }

    /**
     * A lock back in its application while a firmware update runs: the next part of the update is
     * still to be started.
     */
    public static boolean isStepTwoDevice(String name) {
        return isSpacAppName(name) || isNormalAppName(name);
    }

    /** A lock waiting in firmware-update mode. */
    public static boolean isDfuDevice(String name) {
        return isSpacDfuName(name) || isDfuName(name);
    }

    public static boolean isSameAddress(String address, String other) {
        // The comparison ignores case; a null first address is never equal, and equalsIgnoreCase
        // returns false for a null second one.
        return address != null && address.equalsIgnoreCase(other);
    }
}
