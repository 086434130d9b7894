/*
 * All eight values arrive in one call, numbers as int and addresses and credentials as String.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The Wi-Fi module settings read from the lock.
 */
public interface EspConfigsCallback {
    void onEspConfigs(int connectionStatus, int connectionRssi, String mac, String ip, int mqttPingInterval,
                      String ssid, String password, String keyAes);
    void onError(LockError2 error);
}
