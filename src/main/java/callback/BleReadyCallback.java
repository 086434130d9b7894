/*
 * Carries no arguments, so implementers learn only that readiness was reached.
 */
package callback;

/**
 * Fired once location, permissions and Bluetooth are all ready for scanning.
 */
public interface BleReadyCallback {
    void onBleReady();
}
