/*
 * Holds the shared constants and tunable values for talking to the lock over BLE: characteristic
 * UUIDs, AES key and IV arrays, and millisecond timings, all static and package-visible so other
 * classes read them directly.
 */
package lockmanager;

import java.util.UUID;

/** BLE communication configuration. */
class BleConfig {
    static final UUID writeCharacteristicUuid = UUID.fromString("00001111-0000-1000-8000-00805f9b34fb");
    static final UUID notifyCharacteristicUuid = UUID.fromString("00001112-0000-1000-8000-00805f9b34fb");
    // AES key (placeholder) and IV
    static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * CommandCodec passes this IV to both aesEncrypt and aesDecrypt, so every message in either
     * direction uses it and both ends must agree on it.
     */
    static final byte[] iv = new byte[]{-24, 52, -80, 78, -16, 105, -9, -4, 69, -107, -41, 114, -17, -112, -16, -126};
    // Second AES key (placeholder) and IV
    static byte[] defaultKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final byte[] aesIv = new byte[]{-24, 52, -80, 78, -16, 105, -9, -4, 69, -107, -41, 114, -17, -112, -16, -126};
    static long retryDelayMs = 50L;
    static long timeoutMs = 100L;
    static long intervalMs = 50L;
    static long maxTimeoutMs = 200L;
    static boolean useForEspFlag = false;
    static boolean forEspFlag = false;
}
