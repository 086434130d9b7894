/*
 * Each code arrives as a String; there is no separate failure method.
 */
package lockcallbacks;

/**
 * The error code of each reply from the lock.
 */
public interface ErrorCodeCallback {
    void onErrorCode(String errorCode);
}
