/*
 * Fixed int constants in a class that cannot be instantiated. Callers compare errType against
 * them, and the numbers mean nothing beyond being distinct.
 */
package api;

/**
 * Kinds of request failure handed to ApiCallback.onError.
 */
public final class ErrorCodes {
    /** The server could not be reached. */
    public static final int NO_INTERNET = 1;
    /** The server answered with an error. */
    public static final int SERVER_ERROR = 2;
    /** The access token has expired: the user must sign in again. */
    public static final int SESSION_EXPIRED = 3;
    /** This device is not yet verified for the user. */
    public static final int DEVICE_RESTRICTED = 4;
    /** The connection broke while the request was under way. */
    public static final int NETWORK_ERROR = 5;

    private ErrorCodes() {
    }
}
