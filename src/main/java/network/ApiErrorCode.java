/*
 * Holds four int constants, 1 through 4, each distinct; the private constructor keeps the class
 * from being instantiated.
 */
package network;

/**
 * Kinds of failure of the lock SDK's server requests.
 */
public final class ApiErrorCode {
    public static final int NO_INTERNET = 1;
    public static final int DEVICE_RESTRICTED = 2;
    public static final int RELOGIN = 3;
    public static final int FAILED = 4;

    private ApiErrorCode() {
    }
}
