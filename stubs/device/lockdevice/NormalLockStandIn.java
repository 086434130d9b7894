// Stand-in for a NORMAL lock (see LockStandIn): text commands, AES/CTR with zero padding under the
// lock key, each command behind the token of the last GCT, and replies "0[,data]" or "1,<code>".
// Only GDR may come unencrypted. A user's secret is accepted when it is the one the backend stand-in
// derives from the lock's secret base; provisioning (PBN, PMP, PSK, PLK, STZ, SPR) sets the name,
// master password, secret base and lock key; the name and the lock key take effect when SPR restarts
// the lock.
package lockdevice;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import backend.Keys;

/**
 * Each frame is decrypted under the current lock key first; GCT then issues an eight-letter token,
 * GDR is also answered in the clear, and every other command must begin with that token before
 * execute handles it. SPR and DFU restart the lock 300 ms after the reply.
 */
public class NormalLockStandIn extends LockStandIn {
    static final byte[] IV = {-24, 52, -80, 78, -16, 105, -9, -4, 69, -107, -41, 114, -17, -112, -16, -126};
    static final int TOKEN_MISMATCH = 199;
    static final int INVALID_KEY = 178;
    static final int BAD_COMMAND = 196;

    private final SecureRandom random = new SecureRandom();
    private String lockKey;
    private String secretBase;
    private String token = "";
    /** Log lines: index,time,action,result,channel,user,0 (the user in the base-75 form). */
    public final List<String> logs = new ArrayList<>();
    public final List<String> keys = new ArrayList<>();
    private String provisionedName;
    private String provisionedKey;

    /** A lock of the seed data; without a lock key it is factory-new. */
    public NormalLockStandIn(JsonObject seed) {
        super(seed);
        lockKey = seed.has("lockKey") ? seed.get("lockKey").getAsString() : null;
        secretBase = seed.has("secretBase") ? seed.get("secretBase").getAsString() : null;
    }

    @Override
    protected byte[] manufacturerData() {
        byte[] data = new byte[18];
        byte[] head = {0x12, 0x51, 0x01, 'B', 'S', 'R', 'L', 'W', 'K'};
        System.arraycopy(head, 0, data, 0, head.length);
        data[9] = (byte) seed.get("hardwareVersion").getAsInt();
        data[10] = (byte) seed.get("firmwareVersion").getAsInt();
        data[11] = (byte) seed.get("bootloaderVersion").getAsInt();
        return data;
    }

    public String getLockKey() {
        return lockKey;
    }

    @Override
    protected void onFrame(byte[] data) {
        String plain = text(aes(Cipher.DECRYPT_MODE, lockKey, IV, data));
        if (plain.equals("GCT")) {
            byte[] fresh = new byte[8];
            for (int i = 0; i < fresh.length; i++) {
                fresh[i] = (byte) ('A' + random.nextInt(26));
            }
            token = new String(fresh, StandardCharsets.US_ASCII);
            send("0," + token + "\r\n");
            return;
        }
        if (text(data).equals("GDR")) {
            reply(("0," + revision()).getBytes(StandardCharsets.US_ASCII));
            return;
        }
        if (token.isEmpty() || !plain.startsWith(token)) {
            send("1," + TOKEN_MISMATCH);
            return;
        }
        send(execute(plain.substring(token.length())));
    }

    private String execute(String command) {
        String[] part = command.split(",", -1);
        long now = lockTime();
        switch (part[0]) {
            case "LO":
            case "LC":
                boolean valid = secretBase != null && part.length == 3
                        && part[1].equals(Keys.userSecret(secretBase, decodeUser(part[2])));
                logs.add(logs.size() + "," + now + "," + part[0] + "," + (valid ? 0 : INVALID_KEY) + ",BLE," + part[2] + ",0");
                return valid ? "0" : "1," + INVALID_KEY;
            case "ST":
                clockOffset = Long.parseLong(part[1]) - System.currentTimeMillis() / 1000;
                return "0";
            case "GT":
                return "0," + now;
            case "GDR":
                return "0," + revision();
            case "GLC":
                return "0," + logs.size();
            case "GL":
                int index = Integer.parseInt(part[1]);
                return index < logs.size() ? "0," + logs.get(index) : "1," + BAD_COMMAND;
            case "GLR":
                StringBuilder range = new StringBuilder("0,");
                for (int i = Integer.parseInt(part[1]); i <= Integer.parseInt(part[2]) && i < logs.size(); i++) {
                    range.append(logs.get(i)).append('|');
                }
                return range.toString();
            case "CL":
                logs.clear();
                return "0";
            case "CLR":
                logs.subList(0, Math.min(Integer.parseInt(part[2]) + 1, logs.size())).clear();
                return "0";
            case "ANK":
                keys.removeIf(k -> k.startsWith(part[1] + ","));
                keys.add(command.substring(4));
                return "0";
            case "DLK":
                return keys.removeIf(k -> k.startsWith(part[1] + ",")) ? "0" : "1," + BAD_COMMAND;
            case "PBN":
                provisionedName = part[1];
                return "0";
            case "PMP":
            case "STZ":
                return "0";
            case "PSK":
                secretBase = part[1];
                return "0";
            case "PLK":
                provisionedKey = part[1];
                return "0";
            case "SPR":
            case "DFU":
                boolean dfu = part[0].equals("DFU");
                main.postDelayed(() -> {
                    if (dfu) {
                        enterDfu("BSRDFU");
                    } else if (provisionedName != null) {
                        name = provisionedName;
                        lockKey = provisionedKey;
                    }
                    dropConnection();
                    putInRange();
                }, 300);
                return "0";
            default:
                return "1," + BAD_COMMAND;
        }
    }

    private String revision() {
        return "BSRLWK_V" + seed.get("hardwareVersion").getAsInt() + "_V" + seed.get("firmwareVersion").getAsInt();
    }

    /** A user id in the lock's base-75 form: a marker and four digits, each offset by 46. */
    private static int decodeUser(String field) {
        byte[] b = field.getBytes(StandardCharsets.UTF_8);
        if (b.length != 5) {
            return -1;
        }
        int value = 0;
        for (int i = 1; i < 5; i++) {
            value = value * 75 + (b[i] - 46);
        }
        return value;
    }

    private void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = Arrays.copyOf(bytes, ((bytes.length - 1) / 16 + 1) * 16);
        reply(aes(Cipher.ENCRYPT_MODE, lockKey, IV, padded));
    }

    private static String text(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return new String(data, 0, end, StandardCharsets.ISO_8859_1);
    }
}
