/*
 * Receives status as plain text; it carries no error and no end signal.
 */
package lockcallbacks;

/**
 * The status after each reply from the lock.
 */
public interface StatusListener {
    void onStatus(String status);
}
