/*
 * Receives connect and disconnect events, hardware, protocol and firmware versions, and coded
 * errors.
 */
package app.lock;

public interface LockCallback {
    void onConnected();
    void onDisconnected();
    void onVersionInfo(int hardwareVersion, int protoApiVersion, int firmwareVersion);
    void onError(int errorCode, String message);

}
