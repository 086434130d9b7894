// Part of the backend stand-in (stubs/backend): the keys a lock and the server share. The server
// hands a user keys derived from a lock's secrets; the lock stand-ins check them the same way.
package backend;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Keys {
    private Keys() {
    }

    /**
     * A SPAC lock's unlock key for a user: the user's id (4 bytes, big-endian) and the first 12
     * bytes of HMAC-SHA256(keyBaseUnlock, id), in hex.
     */
    public static String unlockKey(String keyBaseUnlock, int userId) {
        byte[] id = ByteBuffer.allocate(4).putInt(userId).array();
        byte[] key = ByteBuffer.allocate(16).put(id).put(Arrays.copyOf(hmac(keyBaseUnlock, id), 12)).array();
        return hex(key);
    }

    /** A NORMAL lock's secret for a user: 16 hex digits of HMAC-SHA256(lock secret, id). */
    public static String userSecret(String lockSecret, int userId) {
        return hex(hmac(lockSecret, String.valueOf(userId).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    }

    static byte[] hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
