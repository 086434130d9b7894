/*
 * Turns lock commands into byte frames for BLE and turns received frames back into text or bytes.
 * Builders produce comma-separated ASCII commands; encryptAndSlipEncode pads to 16 bytes, encrypts
 * with AES-CTR using the given key and BleConfig.iv, then SLIP-frames the result. On receive, each
 * chunk goes to slipDecodeFrame, which gathers unescaped bytes in the static decodedBuffer until a
 * closing end byte makes it return true. Only then should getDecodedString or decryptBuffer read
 * that buffer. All decode state is static, so one frame is decoded at a time and decoding calls
 * must not interleave.
 */
package lockmanager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encode / decode helpers: command builders, SLIP encoding, AES encryption/decryption.
 */
class CommandCodec {

    // Command prefixes
    private static String prefixGct = "GCT";
    private static String prefixPbn = "PBN";
    private static String prefixPmp = "PMP";
    private static String prefixPsk = "PSK";
    private static String prefixPlk = "PLK";
    private static String prefixSpr = "SPR";
    private static String prefixStz = "STZ";
    private static String prefixGbp = "GBP";
    private static String prefixGdr = "GDR";
    private static String prefixGbr = "GBR";
    private static String prefixCl = "CL";
    private static String prefixClr = "CLR";
    private static String prefixGl = "GL";
    private static String prefixGlr = "GLR";
    private static String prefixGlc = "GLC";
    private static String prefixLo = "LO";
    private static String prefixLc = "LC";
    private static String prefixSt = "ST";
    private static String prefixGt = "GT";
    private static String prefixDlk = "DLK";
    private static String prefixDfu = "DFU";
    private static String prefixAnk = "ANK";
    private static String prefixLld = "LLD";

    // Decode state — shared across the SLIP decode session
    private static boolean ready = true;
    /**
     * Replaced by a new list when each frame starts, so a finished payload stays readable only
     * until the next frame's first chunk arrives.
     */
    private static ArrayList<Byte> decodedBuffer; // shared by the decode methods
    // True when the last chunk ended in an escape byte whose second half is still to come
    private static boolean escapePending;

    // ── Padding ─────────────────────────────────────────────────────

    /** Strip trailing null bytes. */
    private static byte[] trimTrailingZeros(byte[] data) {
        int i;
        // Walks back from the end past every zero byte, so an all-zero input yields an empty
        // array. Genuine zero bytes at the end of a payload are removed too, since they look the
        // same as padding.
        for (i = data.length; i > 0 && data[i - 1] == (byte) 0; i--) { }
        byte[] result = new byte[i];
        for (int j = 0; j < i; j++) {
            result[j] = data[j];
        }
        return result;
    }

    // ── SLIP Encoding ───────────────────────────────────────────────

    private static byte[] slipEncode(byte[] data) {
        // Each end byte becomes escape followed by -36, each escape gets -35 inserted after it,
        // and the result is wrapped in end bytes. For example {1, -64, 2} becomes {-64, 1, -37,
        // -36, 2, -64}.
        byte frameEnd = -64;
        byte frameEscape = -37;
        ArrayList<Byte> bytes = new ArrayList<>();
        for (byte b : data) {
            bytes.add(b);
        }
        for (int pos = 0; pos < bytes.size(); pos++) {
            if (bytes.get(pos) == frameEnd) {
                bytes.set(pos, frameEscape);
                // ++pos steps over the inserted byte so the loop does not examine it again.
                bytes.add(++pos, (byte) -36);
            } else if (bytes.get(pos) == frameEscape) {
                // The escape byte itself stays in place; the inserted -35 marks it as a literal
                // escape.
                bytes.add(++pos, (byte) -35);
            }
        }
        // Framing is added after escaping so the two boundary end bytes are never escaped.
        bytes.add(0, frameEnd);
        bytes.add(frameEnd);
        byte[] encoded = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            encoded[i] = bytes.get(i);
        }
        AppLogger.log("SLIP Encoded OUT : " + AppLogger.toHex(encoded));
        return encoded;
    }

    /**
     * Sends raw bytes from getBytes with SLIP framing only, with no padding or encryption;
     * getDecodedString with whitelisted set reads such frames without decrypting.
     */
    static byte[] encodeWhitelistCommand(String cmd) {
        AppLogger.log("Encoding whitelisted command");
        return slipEncode(cmd.getBytes());
    }

    // ── Command Builders ────────────────────────────────────────────

    static String buildBasicCommand(String uid, int event, Long startTime, Long endTime, boolean offlineAccept) {
        // A null start or end time is written as "-". For example uid "abc", event 1, no start,
        // end 20 and offlineAccept true give "ANK,abc,1,-,20,1".
        String start = startTime == null ? "-" : "" + startTime;
        String end = endTime == null ? "-" : "" + endTime;
        return prefixAnk + "," + uid + "," + event + "," + start + "," + end + "," + (offlineAccept ? "1" : "0");
    }

    /**
     * Same layout as buildBasicCommand, with byteA, byteB and byteC appended as decimal fields in
     * that order.
     */
    static String buildExtendedCommand(String uid, int event, Long startTime, Long endTime, boolean offlineAccept, int byteA, int byteB, int byteC) {
        String start = startTime == null ? "-" : "" + startTime;
        String end = endTime == null ? "-" : "" + endTime;
        return prefixAnk + "," + uid + "," + event + "," + start + "," + end + "," + (offlineAccept ? "1" : "0") + "," + byteA + "," + byteB + "," + byteC;
    }

    // ── Padding and Decryption ──────────────────────────────────────

    /** Pad data with zero bytes to a 16-byte boundary. */
    private static byte[] padToBlock16(byte[] data) {
        // Empty input and input already a multiple of 16 come back as the same array, not a copy.
        // Otherwise the length is rounded up: 20 bytes become 32, with 12 trailing zeros that
        // trimTrailingZeros strips after decryption.
        if (data.length == 0 || data.length % 16 == 0) {
            return data;
        }
        int paddedLength = (data.length / 16 + 1) * 16;
        byte[] padded = new byte[paddedLength];
        for (int i = 0; i < data.length; i++) {
            padded[i] = data[i];
        }
        for (int i = data.length; i < paddedLength; i++) {
            padded[i] = (byte) 0;
        }
        return padded;
    }

    private static byte[] aesDecrypt(byte[] data, byte[] aesKey) {
        byte[] result = new byte[0];
        try {
            // CTR with no padding accepts any length, so the output is as long as the input.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(BleConfig.iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            AppLogger.log("Decrypt Exception : " + e.getMessage());
            return result;
        }
    }

    // ── Encryption ──────────────────────────────────────────────────

    private static byte[] aesEncrypt(byte[] data, byte[] aesKey) {
        byte[] result = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(BleConfig.iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // On failure the empty result still goes through slipEncode in the callers, producing
            // a frame of just the two end bytes.
            AppLogger.log("Encrypt Exception : " + e.getMessage());
            return result;
        }
    }

    // ── SLIP Decoding ───────────────────────────────────────────────

    static boolean slipDecodeFrame(byte[] data) {
        // Feeds one received chunk into the current frame and returns true only when the closing
        // end byte is seen. ready chooses between starting a frame and continuing one. Bytes after
        // the closing end byte in the same chunk are ignored.
        AppLogger.log("Decoding : freshDecode : " + ready);
        AppLogger.log("Data : " + Arrays.toString(data) + " : Size - " + data.length);
        byte frameEnd = (byte) -64;
        byte frameEscape = (byte) -37;
        if (ready) {
            decodedBuffer = new ArrayList<>();
            // A new frame must begin with an end byte; otherwise the chunk is dropped and the next
            // call again expects a frame start. The chunk must be non-empty, because data[0] is
            // read.
            if (data[0] != frameEnd) {
                ready = true;
                return false;
            }
            // Index 0 is the opening end byte, so the scan starts at 1.
            for (int i = 1; i < data.length; i++) {
                // Escape then -36 decodes to an end byte and escape then -35 to an escape byte,
                // each using two bytes. The i == data.length - 1 checks keep data[i + 1] in range,
                // so an escape in the last position is stored as-is and corrected by the next
                // chunk.
                if (i == data.length - 1 || data[i] != frameEscape || data[i + 1] != (byte) -36) {
                    if (i == data.length - 1 || data[i] != frameEscape || data[i + 1] != (byte) -35) {
                        // An unescaped end byte closes the frame; an end byte right after the
                        // opening one gives an empty payload.
                        if (data[i] == frameEnd) {
                            ready = true;
                            return true;
                        }
                        decodedBuffer.add(Byte.valueOf(data[i]));
                    } else {
                        decodedBuffer.add(Byte.valueOf(frameEscape));
                        i++;
                    }
                } else {
                    decodedBuffer.add(Byte.valueOf(frameEnd));
                    i++;
                }
            }
        } else {
            for (int i = 0; i < data.length; i++) {
                // An escape sequence may be split across two chunks
                if (i == 0 && data[i] == (byte) -36 && escapePending) {
                    AppLogger.log("Special case in SLIP_DECODE 1");
                    decodedBuffer.set(decodedBuffer.size() - 1, frameEnd);
                } else if (i != 0 || data[i] != (byte) -35 || !escapePending) {
                    if (i == data.length - 1 || data[i] != frameEscape || data[i + 1] != (byte) -36) {
                        if (i == data.length - 1 || data[i] != frameEscape || data[i + 1] != (byte) -35) {
                            if (data[i] == frameEnd) {
                                ready = true;
                                return true;
                            }
                            decodedBuffer.add(Byte.valueOf(data[i]));
                        } else {
                            decodedBuffer.add(Byte.valueOf(frameEscape));
                            i++;
                        }
                    } else {
                        decodedBuffer.add(Byte.valueOf(frameEnd));
                        i++;
                    }
                } else {
                    AppLogger.log("Special case in SLIP_DECODE 2");
                    decodedBuffer.set(decodedBuffer.size() - 1, frameEscape);
                }
            }
        }
        // Built only for the log line below, with each byte cast straight to char.
        String str = "";
        for (int i = 0; i < decodedBuffer.size(); i++) {
            str = str + ((char) decodedBuffer.get(i).byteValue());
        }
        AppLogger.log("dataTillNowStr : " + str);
        // Reached only when no end byte was found. This records whether the chunk ended in an
        // escape, and ready false makes the next call continue the frame, so escapePending is
        // always set before the continuing path reads it.
        escapePending = data[data.length - 1] == frameEscape;
        ready = false;
        return false;
    }

    // ── High-level Encode Helpers ───────────────────────────────────

    /** Encrypt (with 16-byte padding) + SLIP-encode a command string. */
    static byte[] encryptAndSlipEncode(String command, byte[] aesKey) {
        AppLogger.log("Encoding data 1 : " + command);
        // Pad, then encrypt, then frame; the receiver undoes this through slipDecodeFrame,
        // decryption and trimTrailingZeros.
        return slipEncode(aesEncrypt(padToBlock16(command.getBytes()), aesKey));
    }

    /** Prepend the given bytes to a command string, then encrypt (with 16-byte padding) + SLIP-encode. */
    static byte[] encryptAndSlipEncodeWithPrefix(String command, byte[] prefix, byte[] aesKey) {
        AppLogger.log("Encoding data 2 : " + command);
        byte[] commandBytes = command.getBytes();
        // The prefix bytes go first, then the command bytes from getBytes in the platform default
        // charset. The combined length, not the command's, is what is padded to 16.
        int totalLength = commandBytes.length + prefix.length;
        byte[] combined = new byte[totalLength];
        for (int i = 0; i < prefix.length; i++) {
            combined[i] = prefix[i];
        }
        for (int i = prefix.length; i < totalLength; i++) {
            combined[i] = commandBytes[i - prefix.length];
        }
        return slipEncode(aesEncrypt(padToBlock16(combined), aesKey));
    }

    // ── Response Decoding ───────────────────────────────────────────

    /** Build a string from the shared decodedBuffer, optionally decrypting first. */
    static String getDecodedString(byte[] aesKey, boolean whitelisted) {
        // Reads decodedBuffer, so it belongs after a slipDecodeFrame call that returned true.
        // Whitelisted frames skip decryption, matching encodeWhitelistCommand.
        if (whitelisted) {
            AppLogger.log("Decoding whitelisted command");
        }
        byte[] buffer = new byte[decodedBuffer.size()];
        for (int i = 0; i < decodedBuffer.size(); i++) {
            buffer[i] = decodedBuffer.get(i).byteValue();
        }
        if (!whitelisted) {
            // Decrypt
            AppLogger.log("Decoding : " + AppLogger.toHex(buffer));
            buffer = aesDecrypt(buffer, aesKey);
        }
        byte[] unpadded = trimTrailingZeros(buffer);
        String decodedText = "";
        for (int i = 0; i < unpadded.length; i++) {
            decodedText = decodedText + ((char) unpadded[i]);
        }
        AppLogger.log("Unpadded done : " + decodedText.length() + " : Data - " + decodedText);
        return decodedText;
    }

    /** Build a byte array from the decodedBuffer and decrypt + unpad. */
    static byte[] decryptBuffer(byte[] aesKey) {
        // Same steps as the encrypted path of getDecodedString, but returns raw bytes instead of
        // text.
        byte[] buffer = new byte[decodedBuffer.size()];
        for (int i = 0; i < decodedBuffer.size(); i++) {
            buffer[i] = decodedBuffer.get(i).byteValue();
        }
        return trimTrailingZeros(aesDecrypt(buffer, aesKey));
    }

    /** buildLcCommand builds an LC command with the time encoded as offset base-75 characters. */
    static String buildLcCommand(String str, int time) {
        // The time is split into four base-75 digits (421875 is 75 cubed, 5625 is 75 squared),
        // each shifted by offsetByte, after a fixed leading byte. Time 100000 gives digits 0, 17,
        // 58, 25, written as 79 then 46, 63, 104, 71. The top digit is taken modulo 75, so only
        // times below 31640625 survive whole.
        byte[] encoded = new byte[5];
        encoded[0] = offsetByte((byte) 33);
        encoded[1] = offsetByte((byte) (((time / 421875) % 75)));
        encoded[2] = offsetByte((byte) (((time / 5625) % 75)));
        encoded[3] = offsetByte((byte) (((time / 75) % 75)));
        encoded[4] = offsetByte((byte) (time % 75));
        String timeText = "" + time;
        // For times 0 to 31640624 every byte lies in 46 to 120, so UTF-8 yields one ASCII char per
        // byte; the decimal text stays only if the charset lookup throws.
        try {
            timeText = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return prefixLc + "," + str + "," + timeText;
    }

    /** buildLoCommand builds an LO command with the time encoded as offset base-75 characters. */
    static String buildLoCommand(String str, int time) {
        // Same encoding as buildLcCommand; only the LO prefix differs.
        byte[] encoded = new byte[5];
        encoded[0] = offsetByte((byte) 33);
        encoded[1] = offsetByte((byte) (((time / 421875) % 75)));
        encoded[2] = offsetByte((byte) (((time / 5625) % 75)));
        encoded[3] = offsetByte((byte) (((time / 75) % 75)));
        encoded[4] = offsetByte((byte) (time % 75));
        String timeText = "" + time;
        try {
            timeText = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return prefixLo + "," + str + "," + timeText;
    }

    // ── Simple command builders and prefixes ────────────────────────

    static String buildPbnCommand(String str) { return prefixPbn + "," + str; }

    static String buildPlkCommand(String str) { return prefixPlk + "," + str; }

    static String buildPmpCommand(String str) { return prefixPmp + "," + str; }

    static String buildPskCommand(String str) { return prefixPsk + "," + str; }

    static String getSprPrefix() { return prefixSpr; }

    /**
     * j is written in decimal with no range check.
     */
    static String buildStCommand(long j) { return prefixSt + "," + j; }

    /**
     * Always returns the fixed text "STZ,+,5,30".
     */
    static String buildStzCommand() { return prefixStz + ",+,5,30"; }

    /**
     * Adding 46 maps digits 0 to 74 onto bytes 46 to 120 and the leading 33 onto 79.
     */
    static byte offsetByte(byte b) { return (byte) (b + 46); }

    static String getDfuPrefix() { return prefixDfu; }

    static String getClPrefix() { return prefixCl; }

    /**
     * The middle field is always 0, e.g. i = 3 gives "CLR,0,3".
     */
    static String buildClrCommand(int i) { return prefixClr + ",0," + i; }

    static String buildDlkCommand(String str) { return prefixDlk + "," + str; }

    /**
     * Abandons any partly received frame, so the next slipDecodeFrame call must start with an end
     * byte; decodedBuffer keeps its contents until that call.
     */
    static void resetReady() { ready = true; }

    static String getGbpPrefix() { return prefixGbp; }

    static String getGbrPrefix() { return prefixGbr; }

    static String getGctPrefix() { return prefixGct; }

    static String getGdrPrefix() { return prefixGdr; }

    static String buildGlCommand(int fileNo) { return prefixGl + "," + fileNo; }

    /**
     * For example fileNo 2 and packetNo 7 give "GLR,2,7".
     */
    static String buildGlrCommand(int fileNo, int packetNo) { return prefixGlr + "," + fileNo + "," + packetNo; }

    static String getGlcPrefix() { return prefixGlc; }

    static String getGtPrefix() { return prefixGt; }

    /**
     * Uses the LLD prefix, with each flag written as 1 or 0; true and false give "LLD,1,0".
     */
    static String buildWllCommand(boolean state, boolean offlineAccept) { return prefixLld + "," + (state ? 1 : 0) + "," + (offlineAccept ? 1 : 0); }
}
