/*
 * Builds protobuf Command messages for a lock device, frames them for sending, and unpacks framed,
 * encrypted replies. Each build method fills one sub-message, attaches the caller's token and
 * passes the builder to finalizeCommand, which optionally sets the forESP flag and serializes it.
 * encodeFrame then PKCS#7-pads the bytes, AES-CTR encrypts them with the IV in BleConfig, and
 * SLIP-frames the result. Incoming chunks go to slipDecode, which gathers one frame across calls
 * in static state (freshDecode, decodedBytes, escapePending). Once it returns true,
 * decryptToString or decryptBytes must run before another frame starts, because the next fresh
 * decode replaces decodedBytes.
 */
package lockmanager;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.lock.CredentialType;
import app.lock.KeyInfo;
import services.singularity.singularitysmartlocksdk.internal.InvalidDataFromDeviceError;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.Command;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.AddDbEntry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.DbType;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.DeleteDb;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.DeleteDbEntryUsingIndex;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.DeleteDbEntryUsingValue;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.GetDbCount;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.GetDbEntry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dboacentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dbrfidentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.keytype;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.rfidcard;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.Dfu;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.GetCommandToken;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.GetTime;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.Restart;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.SetConfigs;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.SetGOASnoozeTime;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.SetTime;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.Unlock;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.sysconfigs;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.timestamp;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoType.unlocktype;

class CommandBuilder {

    enum CommandType {
        GET_COMMAND_TOKEN,
        RESET,
        RESTART,
        ENTRY_UNLOCK,
        EXIT_UNLOCK,
        SET_TIME,
        GET_TIME,
        DFU,
        SET_CONFIGURATIONS,
        ADD_NEW_KEY,
        ADD_RF_CARD,
        DELETE_OAC,
        DELETE_RF_CARD,
        GET_DB_ENTRIES,
        GET_DB_ENTRIES_COUNT,
        DELETE_DB_ENTRIES,
        DELETE_DB,
        SET_ESP_CONFIGS,
        GET_ESP_CONFIGS,
        SET_GOA_SNOOZE_TIMESTAMP
    }

    // Used to know from where to start extracting data
    private static boolean freshDecode = true;

    /**
     * Unescaped payload of the frame being gathered by slipDecode; a new list is made at the start
     * of each frame and read by decryptToString and decryptBytes, so it is null until slipDecode
     * has run once.
     */
    private static ArrayList<Byte> decodedBytes;
    // True when the last chunk ended in an escape byte whose second half is still to come
    private static boolean escapePending;

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric label, and startTime and
     * endTime are cut to their low 32 bits by intValue, so a value above Integer.MAX_VALUE wraps
     * negative. Protobuf's forNumber returns null for an unknown keyType number, and the builder
     * setter rejects null with a NullPointerException.
     */
    static byte[] buildAddNewKey(ByteString token, String label, int keyType, Long startTime, Long endTime, boolean isESP) {
        AppLogger.log("addNewKey : " + label + " " + keyType + " " + startTime + " " + endTime + " " + isESP);

        AddDbEntry addDbOacEntry = AddDbEntry.newBuilder().setDbOacEntry(
                dboacentry.newBuilder()
                        .setKey(Long.parseLong(label))
                        .setKeyType(keytype.forNumber(keyType))
                        .setValidFrom(timestamp.newBuilder().setT(startTime.intValue()).build())
                        .setValidTo(timestamp.newBuilder().setT(endTime.intValue()).build())
                        .setModified(timestamp.newBuilder().setT(0).build())
                        .setExpired(isESP)
                        .build()
        ).build();
        Command.Builder commandBuilder = Command.newBuilder().setAde(addDbOacEntry).setToken(token);
        return finalizeCommand(commandBuilder);
    }

    /**
     * Always adds between 1 and 16 bytes, each holding the pad count, so removePadding can strip
     * them. For example, 20 bytes give 20 % 16 = 4, so 12 bytes of 0x0C are added for a total of
     * 32. A 32-byte input gets a full extra block of sixteen 0x10 bytes, and an empty input
     * becomes sixteen 0x10 bytes.
     */
    private static byte[] pkcs7Pad(byte inputData[]) {
        int paddingSize = 16 - (inputData.length % 16);
        byte[] outputData = new byte[inputData.length + paddingSize];
        for (int i = 0; i < inputData.length; i++)
            outputData[i] = inputData[i];

        for (int i = inputData.length; i < outputData.length; i++)
            outputData[i] = (byte) paddingSize;

        return outputData;
    }

    /**
     * uid is read as hex after upper-casing and removing spaces, so "04 a1 ff" becomes the three
     * bytes 04 A1 FF with uidLen 3.
     */
    static byte[] buildAddRfEntry(ByteString token, String uid, int dayMask, int dayStart, int dayEnd, Long startTime, Long endTime) {
        AppLogger.log("addRFEntry : " + uid + " " + dayMask + " " + dayStart + " " + dayEnd + " " + startTime + " " + endTime);

        // Create byte data to store in the command
        uid = uid.toUpperCase().replace(" ", "");
        // Each pair of hex characters becomes one byte, high nibble first; with an odd number of
        // characters, charAt(i + 1) runs past the end and throws StringIndexOutOfBoundsException.
        byte[] bytes = new byte[uid.length() / 2];
        for (int i = 0; i < uid.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(uid.charAt(i), 16) << 4)
                    + Character.digit(uid.charAt(i + 1), 16));
        }
        AppLogger.log("Byte data of RFID : " + AppLogger.toHex(bytes));
        // uidLen is half the cleaned string length, which matches the byte array length.
        rfidcard rfidcardObj = rfidcard.newBuilder().setUid(ByteString.copyFrom(bytes)).setUidLen(uid.length() / 2).build();
        AddDbEntry addDbRFEntry = AddDbEntry.newBuilder().setDbRfidEntry(
                dbrfidentry.newBuilder()
                        .setRfidCard(rfidcardObj)
                        .setDayMask(dayMask)
                        .setDayStart(timestamp.newBuilder().setT(dayStart).build())
                        .setDayEnd(timestamp.newBuilder().setT(dayEnd).build())
                        .setStart(timestamp.newBuilder().setT(startTime.intValue()).build())
                        .setEnd(timestamp.newBuilder().setT(endTime.intValue()).build())
                        .setModified(timestamp.newBuilder().setT(0).build())
                        .build()
        ).build();
        Command.Builder commandBuilder = Command.newBuilder().setAde(addDbRFEntry).setToken(token);
        return finalizeCommand(commandBuilder);
    }

    // Replaces the token in an already serialized command
    static byte[] updateToken(byte[] command, ByteString currentToken) {
        // The command is parsed, only its token is replaced, and it is serialized again without
        // finalizeCommand, so whatever forESP value the parsed bytes held is kept.
        try {
            Command.Builder commandBuilder = Command.newBuilder(Command.parseFrom(command)).setToken(currentToken);
            return commandBuilder.build().toByteArray();
        } catch (InvalidProtocolBufferException e) {
            AppLogger.log("Error while updating token in existing command");
        }
        // Reached only when parsing fails, so callers get null rather than an exception and must
        // check for it.
        return null;
    }

    /**
     * Reverses aesEncrypt: CTR mode with no padding returns exactly as many bytes as it receives,
     * and the same fixed IV from BleConfig is used for every message. Any failure, such as a key
     * that is not 16, 24 or 32 bytes long, is logged and an empty array is returned.
     */
    private static byte[] aesDecrypt(byte[] inputData, byte[] aesKey) {
        AppLogger.log("AES Decrypt in : " + AppLogger.toHex(inputData));
        byte[] decryptedData = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(BleConfig.aesIv);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            decryptedData = cipher.doFinal(inputData);
            AppLogger.log("AES Decrypt Out : " + decryptedData.length + " bytes");
        } catch (Exception e) {
            AppLogger.log("Decrypt Exception : " + e.getMessage());
        }
        return decryptedData;
    }

    /**
     * Input must already be padded by pkcs7Pad, since CTR with NoPadding adds nothing and the
     * receiver strips PKCS#7 padding. On any exception the error is logged and an empty array is
     * returned instead of throwing.
     */
    private static byte[] aesEncrypt(byte[] inputData, byte[] aesKey) {
        AppLogger.log("AES Encrypt in : " + inputData.length + " bytes");
        byte[] encryptedData = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(BleConfig.aesIv);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encryptedData = cipher.doFinal(inputData);
            AppLogger.log("AES Encrypt Out : " + AppLogger.toHex(encryptedData));
        } catch (Exception e) {
            AppLogger.log("Encrypt Exception : " + e.getMessage());
        }
        return encryptedData;
    }

    /**
     * Shared last step for every build method except buildGetCommandToken and updateToken, which
     * serialize directly and never touch the forESP flag.
     */
    static byte[] finalizeCommand(Command.Builder commandBuilder) {
        // The forESP flag is only set when enabled in the config
        if (BleConfig.useForEspFlag) {
            AppLogger.log("Setting forESP Flag to : " + BleConfig.forEspFlag);
            commandBuilder.setForesp(BleConfig.forEspFlag);
        } else {
            AppLogger.log("Ignoring forESP Flag");
        }

        Command command = commandBuilder.build();
        return command.toByteArray();
    }

    // Decode bytes received from the device. Returns true when it has complete data, and false when
    // it has got less data
    static boolean slipDecode(byte[] inputData) {
        // Each call handles one received chunk; state carries over between calls until a closing
        // 0xC0 is seen.
        AppLogger.log("Decoding : freshDecode : " + freshDecode);
        AppLogger.log("Data : " + AppLogger.toHex(inputData) + " : Size - " + inputData.length);
        // A fresh frame must open with 0xC0; an empty chunk throws ArrayIndexOutOfBoundsException
        // when its first byte is read.
        if (freshDecode) {
            decodedBytes = new ArrayList<>(); // Initialise it to new array
            // A chunk that does not open with 0xC0 is dropped, and the decoder stays fresh so the
            // next chunk is again checked for a frame start.
            if (inputData[0] != (byte) 0xC0) {
                freshDecode = true;
                return false;
            }
            int i = 1;
            for (i = 1; i < inputData.length; i++) {
                // An escape pair is only read when both bytes are in this chunk; a 0xDB in the
                // last position is added as it is, and escapePending lets the next chunk fix it.
                // For example, C0 41 DB DC C0 decodes to 41 C0 and returns true.
                if (i != inputData.length - 1 && inputData[i] == (byte) 0xDB && inputData[i + 1] == (byte) 0xDC) {
                    decodedBytes.add((byte) 0xC0);
                    i++;
                } else if (i != inputData.length - 1 && inputData[i] == (byte) 0xDB && inputData[i + 1] == (byte) 0xDD) {
                    decodedBytes.add((byte) 0xDB);
                    i++;
                } else if (inputData[i] == (byte) 0xC0) {
                    freshDecode = true;
                    return true;
                } else {
                    decodedBytes.add(inputData[i]);
                }
            }
        } else {
            // Continuation chunk: no start byte is expected, and a 0xC0 anywhere here closes the
            // frame.
            int i = 0;
            for (i = 0; i < inputData.length; i++) {
                // If the previous chunk ended with 0xDB, that byte was stored as it is, so a
                // leading 0xDC or 0xDD swaps it for the real value. For example, C0 41 DB followed
                // by DC 42 C0 decodes to 41 C0 42.
                if (i == 0 && inputData[0] == (byte) 0xDC && escapePending) {
                    AppLogger.log("Special case in SLIP_DECODE 1");
                    decodedBytes.set(decodedBytes.size() - 1, (byte) 0xC0);
                } else if (i == 0 && inputData[0] == (byte) 0xDD && escapePending) {
                    AppLogger.log("Special case in SLIP_DECODE 2");
                    decodedBytes.set(decodedBytes.size() - 1, (byte) 0xDB);
                } else if (i != inputData.length - 1 && inputData[i] == (byte) 0xDB && inputData[i + 1] == (byte) 0xDC) {
                    decodedBytes.add((byte) 0xC0);
                    i++;
                } else if (i != inputData.length - 1 && inputData[i] == (byte) 0xDB && inputData[i + 1] == (byte) 0xDD) {
                    decodedBytes.add((byte) 0xDB);
                    i++;
                } else if (inputData[i] == (byte) 0xC0) {
                    freshDecode = true;
                    return true;
                } else {
                    decodedBytes.add(inputData[i]);
                }
            }
        }
        // Used only for the log line; each byte is widened to a char, so non-ASCII bytes do not
        // print as their raw values.
        String dataTillNowStr = "";
        for (int i = 0; i < decodedBytes.size(); i++) {
            dataTillNowStr += (char) decodedBytes.get(i).byteValue();
        }
        AppLogger.log("dataTillNowStr : " + dataTillNowStr);
        // Checked again on every incomplete chunk, so a trailing 0xDB is only treated as a split
        // escape in the chunk that follows it; an empty continuation chunk throws here.
        escapePending = inputData[inputData.length - 1] == (byte) 0xDB;
        freshDecode = false;
        return false;
    }

    /**
     * RF maps to RFID, OAC maps to OAC, and any other CredentialType, including null, falls back
     * to LOG. The same mapping appears in buildDeleteDbEntries, buildGetDbEntries and
     * buildGetDbCount.
     */
    static byte[] buildDeleteDb(ByteString token, CredentialType dbType) {
        DbType type = DbType.LOG;
        type = (dbType == CredentialType.RF)? DbType.RFID: type;
        type = (dbType == CredentialType.OAC)? DbType.OAC: type;
        DeleteDb delDb = DeleteDb.newBuilder().setDbType(type).build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setDdb(delDb)
                .setToken(token);
        return finalizeCommand(commandBuilder);

    }

    /**
     * start and end are passed to the device as indexes as they are; nothing here checks their
     * order or range.
     */
    static byte[] buildDeleteDbEntries(ByteString token, CredentialType dbType, int start, int end) {
        DbType type = DbType.LOG;
        type = (dbType == CredentialType.RF)? DbType.RFID: type;
        type = (dbType == CredentialType.OAC)? DbType.OAC: type;
        DeleteDbEntryUsingIndex delDbEntries = DeleteDbEntryUsingIndex
                .newBuilder()
                .setDbType(type)
                .setIndexStart(start)
                .setIndexEnd(end)
                .build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setDdeui(delDbEntries)
                .setToken(token);
        return finalizeCommand(commandBuilder);
    }

    /**
     * The OAC entry is identified by its numeric key, so value must parse as a long or
     * NumberFormatException is thrown.
     */
    static byte[] buildDeleteOacEntry(ByteString token, String value) {
        AppLogger.log("deleteOAC : " + value);
        DeleteDbEntryUsingValue delDbEntryValue = DeleteDbEntryUsingValue
                .newBuilder()
                .setKey(Long.parseLong(value))
                .setDbType(DbType.OAC)
                .build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setDdeuv(delDbEntryValue)
                .setToken(token);
        return finalizeCommand(commandBuilder);
    }

    /**
     * The RFID entry is identified by its UID, parsed from hex the same way as in buildAddRfEntry,
     * so the same string gives the same bytes and uidLen for add and delete.
     */
    static byte[] buildDeleteRfEntry(ByteString token, String value) {
        AppLogger.log("deleteRFEntry : " + value);

        // Create byte data to store in the command
        value = value.toUpperCase().replace(" ", "");
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < value.length(); i += 2) {
            bytes[i / 2] = (byte) ((Character
                    .digit(value.charAt(i), 16) << 4)
                    + Character.digit(value.charAt(i + 1), 16));
        }
        AppLogger.log("Byte data of RFID : " + AppLogger.toHex(bytes));
        rfidcard rfidcardObj = rfidcard.newBuilder().setUid(ByteString.copyFrom(bytes)).setUidLen(value.length() / 2).build();
        DeleteDbEntryUsingValue delDbEntryValue = DeleteDbEntryUsingValue
                .newBuilder()
                .setRfidCard(rfidcardObj)
                .setDbType(DbType.RFID)
                .build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setDdeuv(delDbEntryValue)
                .setToken(token);
        return finalizeCommand(commandBuilder);
    }

    /**
     * The order matters: padding must come before encryption because CTR adds no padding, and SLIP
     * escaping must come last so 0xC0 inside the ciphertext cannot be mistaken for a frame
     * boundary.
     */
    static byte[] encodeFrame(byte[] commandInBytes, byte[] encryptionKey) {
        AppLogger.log("Encoding data 1 : " + commandInBytes);
        byte[] paddedData = pkcs7Pad(commandInBytes);
        byte[] encryptedData = aesEncrypt(paddedData, encryptionKey);
        byte[] encodedData = slipEncode(encryptedData);
        return encodedData;
    }

    /**
     * Escapes 0xC0 as DB DC and 0xDB as DB DD, then wraps the whole frame in 0xC0 bytes. For
     * example, 01 C0 DB becomes C0 01 DB DC DB DD C0.
     */
    private static byte[] slipEncode(byte[] inputData){
        ArrayList<Byte> slipDataList = new ArrayList<>();
        for (int i = 0; i < inputData.length; i++){
            slipDataList.add(inputData[i]);
        }
        // The loop bound is re-read each pass, and ++i steps over the inserted second byte so it
        // is never examined again or escaped twice.
        for (int i = 0; i < slipDataList.size(); i++){
            if (slipDataList.get(i) == (byte)0xC0){
                slipDataList.set(i, (byte)0xDB);
                slipDataList.add(++i, (byte)0xDC);
            } else if (slipDataList.get(i) == (byte)0xDB){
                slipDataList.set(i, (byte)0xDB);
                slipDataList.add(++i , (byte)0xDD);
            }
        }

        // The delimiters are added only after escaping, so they are the only unescaped 0xC0 bytes
        // in the output.
        slipDataList.add(0, (byte)0xC0);
        slipDataList.add((byte)0xC0);

        byte[] slipDataBytes = new byte[slipDataList.size()];
        for (int i = 0; i < slipDataList.size(); i++){
            slipDataBytes[i] = slipDataList.get(i);
        }
        AppLogger.log("SLIP Encoded OUT : " + AppLogger.toHex(slipDataBytes));
        return slipDataBytes;
    }

    /**
     * compoundUnlockKey is placed in the Unlock message as it is; this builder does no encryption
     * of its own. buildExitUnlock differs only in using the exit unlock type.
     */
    static byte[] buildEntryUnlock(ByteString token, ByteString compoundUnlockKey) {
        AppLogger.log("Generating Entry Unlock using : Command Token : " + AppLogger.toHex(token.toByteArray()));

        Unlock unlockCommand = Unlock
                .newBuilder()
                .setUnlockType(unlocktype.UNLOCK_TYPE_ENTRY_BLE)
                .setEncryptedData(compoundUnlockKey)
                .build();

        Command.Builder commandBuilder = Command
                .newBuilder()
                .setUl(unlockCommand)
                .setToken(token);
        return finalizeCommand(commandBuilder);
    }

    static byte[] buildExitUnlock(ByteString token, ByteString compoundUnlockKey) {
        Unlock unlockCommand = Unlock
                .newBuilder()
                .setUnlockType(unlocktype.UNLOCK_TYPE_EXIT_BLE)
                .setEncryptedData(compoundUnlockKey)
                .build();

        Command.Builder commandBuilder = Command
                .newBuilder()
                .setUl(unlockCommand)
                .setToken(token);
        return finalizeCommand(commandBuilder);
    }

    /**
     * Makes the next slipDecode call look for a new frame start, dropping any partial frame;
     * decodedBytes itself is replaced only when that next chunk arrives.
     */
    static void resetFreshDecode() {
        freshDecode = true;
    }

    /**
     * Uses a fixed eight-byte token of zeros and serializes directly, skipping finalizeCommand, so
     * this command never carries the forESP flag.
     */
    static byte[] buildGetCommandToken() {
        byte[] tempToken = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        ByteString token = ByteString.copyFrom(tempToken);
        GetCommandToken cmd = GetCommandToken.newBuilder().build();
        Command.Builder commandBuilder = Command.newBuilder().setGct(cmd).setToken(token);
        return commandBuilder.build().toByteArray();
    }

    static byte[] buildGetDbEntries(ByteString currentToken, CredentialType dbType, int start, int end) {
        DbType type = DbType.LOG;
        type = (dbType == CredentialType.RF)? DbType.RFID: type;
        type = (dbType == CredentialType.OAC)? DbType.OAC: type;
        GetDbEntry getDbEntry = GetDbEntry
                .newBuilder()
                .setDbType(type)
                .setIndexStart(start)
                .setIndexEnd(end)
                .build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setGde(getDbEntry)
                .setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    /**
     * Uses the same CredentialType-to-DbType fallback as buildDeleteDb.
     */
    static byte[] buildGetDbCount(ByteString currentToken, CredentialType dbType) {
        DbType type = DbType.LOG;
        type = (dbType == CredentialType.RF)? DbType.RFID: type;
        type = (dbType == CredentialType.OAC)? DbType.OAC: type;
        GetDbCount getDbCount = GetDbCount.newBuilder().setDbType(type).build();
        Command.Builder commandBuilder = Command
                .newBuilder()
                .setGdc(getDbCount)
                .setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    /**
     * Decrypts the payload gathered by slipDecode and strips its padding; call it only after
     * slipDecode has returned true. If decryption fails, the empty array makes removePadding throw
     * ArrayIndexOutOfBoundsException rather than InvalidDataFromDeviceError.
     */
    static String decryptToString(byte[] compoundUnlockKey) throws InvalidDataFromDeviceError {
        byte[] dataInBytes = new byte[decodedBytes.size()];
        for (int i = 0; i < decodedBytes.size(); i++) dataInBytes[i] = decodedBytes.get(i);
        String decodedDataStr = "";
        AppLogger.log("Decoding : " + AppLogger.toHex(dataInBytes));
        byte[] decodedDataBytes = aesDecrypt(dataInBytes, compoundUnlockKey);
        AppLogger.log("decoded : " + decodedDataBytes.length + " bytes");
        byte[] result = removePadding(decodedDataBytes);
        for (int i = 0; i < result.length; i++) {
            decodedDataStr += (char) result[i];
        }
        return decodedDataStr;
    }

    /**
     * Same steps as decryptToString but returns the raw unpadded bytes, so it suits payloads that
     * are not text.
     */
    static byte[] decryptBytes(byte[] compoundUnlockKey) throws InvalidDataFromDeviceError {
        byte[] dataInBytes = new byte[decodedBytes.size()];
        for (int i = 0; i < decodedBytes.size(); i++) dataInBytes[i] = decodedBytes.get(i);
        byte[] decodedDataBytes = aesDecrypt(dataInBytes, compoundUnlockKey);
        return removePadding(decodedDataBytes);
    }

    static byte[] buildGetTime(ByteString currentToken) {
        GetTime getTime = GetTime.newBuilder().build();
        Command.Builder commandBuilder = Command.newBuilder().setGt(getTime).setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    /**
     * Checks PKCS#7 padding before trusting it: the last byte gives the count, which must be from
     * 1 to 16, smaller than the array length, and match every pad byte. For example, 32 bytes
     * ending in twelve 0x0C return the first 20.
     */
    private static byte[] removePadding(byte[] dataWithPadding) throws InvalidDataFromDeviceError  {
        int paddingCount = (int)dataWithPadding[dataWithPadding.length - 1] & 0xFF;
        // A buffer made only of padding is rejected, so sixteen 0x10 bytes throw even though they
        // are valid PKCS#7 on their own.
        if ((dataWithPadding.length - paddingCount) <= 0) {
            throw new InvalidDataFromDeviceError();
        }
        if (paddingCount > 16 || paddingCount <= 0) {
            throw new InvalidDataFromDeviceError();
        }
        // Compares the last paddingCount bytes with the final byte, so one mismatched pad byte
        // throws InvalidDataFromDeviceError.
        for (int i = 0; i < paddingCount; i++) {
            if (dataWithPadding[dataWithPadding.length - 1 - i] != dataWithPadding[dataWithPadding.length - 1]) {
                throw new InvalidDataFromDeviceError();
            }
        }
        int count = dataWithPadding.length - paddingCount;
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = dataWithPadding[i];
        }
        return bytes;
    }

    static byte[] buildRestart(ByteString currentToken) {
        Restart restart = Restart.newBuilder().build();
        Command.Builder commandBuilder = Command.newBuilder().setRestart(restart).setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    /**
     * The long time is cast to int, keeping only its low 32 bits; buildSetGoaSnooze narrows its
     * time the same way.
     */
    static byte[] buildSetTime(ByteString currentToken, long time) {
        SetTime setTime = SetTime.newBuilder().setT(timestamp.newBuilder().setT((int) time).build()).build();
        Command.Builder commandBuilder = Command.newBuilder().setSt(setTime).setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    /**
     * The base fields are always copied from keyInfo, while the optional fields below are set only
     * when their apply flag is true, so a field whose flag is off is left out of the message
     * rather than sent as its default.
     */
    static byte[] buildSetConfigs(ByteString currentToken, KeyInfo keyInfo) {
        sysconfigs.Builder config = sysconfigs.newBuilder()
                .setBlenamePrefix(keyInfo.blenamePrefix)
                .setMasterpassword(keyInfo.masterPassword)
                .setKeyBaseUnlock(keyInfo.keyBaseUnlock)
                .setKeyAesCommunication(keyInfo.keyAESCommunication)
                .setKeyAesUnlock(keyInfo.keyAESUnlock)
                .setKeyOac(keyInfo.keyOAC)
                .setTzpolarity(keyInfo.tzPolarity)
                .setTzhour(keyInfo.tzHour)
                .setTzminute(keyInfo.tzMin)
                .setBac(keyInfo.bac)
                .setBts(keyInfo.bts)
                .setAith(keyInfo.aith)
                .setBps(keyInfo.bps)
                .setEa(keyInfo.ea)
                .setGoa(keyInfo.goa)
                .setGoad(keyInfo.goad)
                .setUd(keyInfo.ud)
                .setUfd(keyInfo.ufd)
                .setTsd(keyInfo.tsd)
                .setTsc(keyInfo.tsc)
                .setTsi(keyInfo.tsi)
                .setTsc(keyInfo.tsc)
                .setPswd(keyInfo.pswd)
                .setEswd(keyInfo.eswd)
                .setTempminI(keyInfo.minTemp)
                .setTempmaxI(keyInfo.maxTemp)
                .setTempthresholdI(keyInfo.tempThreshold);
        // Each apply flag controls only its own field; the PTD and minimum Fahrenheit temperature
        // branches also log which choice was taken.
        if(keyInfo.applyRestartPassword) config.setRestartpassword(keyInfo.restartPassword);
        if(keyInfo.applyKeyAESCommunicationESP) config.setKeyAesCommunicationEsp(keyInfo.keyAESCommunicationESP);
        if(keyInfo.applyPtd) {
            AppLogger.log("Setting PTD : " + keyInfo.ptd);
            config.setPtd(keyInfo.ptd);
        } else {
            AppLogger.log("Ignoring PTD");
        }
        if(keyInfo.applyLrd) config.setLrd(keyInfo.lrd);
        if(keyInfo.applyMinTempF) {
            AppLogger.log("Setting Temp Min F : " + keyInfo.minTempF);
            config.setTempminF(keyInfo.minTempF);
        } else {
            AppLogger.log("Ignoring Temp Min F");
        }
        if (keyInfo.applyMaxTempF) config.setTempmaxF(keyInfo.maxTempF);
        if (keyInfo.applyTempThresholdF) config.setTempthresholdF(keyInfo.tempThresholdF);
        sysconfigs configToSet = config.build();
        SetConfigs cmd = SetConfigs.newBuilder().setConfigs(configToSet).build();
        Command.Builder commandBuilder = Command.newBuilder().setScs(cmd).setToken(currentToken);

        return finalizeCommand(commandBuilder);
    }

    /**
     * An empty Dfu message plus the token is the whole request; like the other builders, it is
     * finalized so the forESP setting applies.
     */
    static byte[] buildDfu(ByteString currentToken) {
        Dfu dfu = Dfu.newBuilder().build();
        Command.Builder commandBuilder = Command.newBuilder().setDfu(dfu).setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

    static byte[] buildSetGoaSnooze(ByteString currentToken, long time) {
        AppLogger.log("GOA Snooze command build");
        SetGOASnoozeTime setTime = SetGOASnoozeTime.newBuilder().setT(timestamp.newBuilder().setT((int) time).build()).build();
        Command.Builder commandBuilder = Command.newBuilder().setSgoast(setTime).setToken(currentToken);
        return finalizeCommand(commandBuilder);
    }

}
