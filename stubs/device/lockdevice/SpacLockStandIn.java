// Stand-in for a SPAC lock (see LockStandIn): protobuf commands, AES/CTR with PKCS7 padding under
// the communication key, a fresh command token per GetCommandToken, and the lock's three databases
// (logs, OAC codes, RFID cards). An unlock key is accepted when it carries the user's id and the
// HMAC the backend stand-in derives from the lock's base unlock key.
package lockdevice;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import backend.Keys;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.Command;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetCommandTokenResponse;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetDbCountResponse;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetDbEntryResponseLog;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetDbEntryResponseOac;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetDbEntryResponseRfid;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.GetTimeResponse;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.Response;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.DbType;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dblogentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dboacentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dbrfidentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoErrorCodeType.error_code;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoErrorCodeType.system_event;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.timestamp;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoType.unlocktype;

/**
 * onFrame decrypts and unpads each frame and parses it as a Command; an unreadable one gets
 * COMMAND_DECODING_FAIL. A GCT draws eight random bytes as the token, and any other command needs
 * that token unless refuseNextToken or refuseEveryToken forces a mismatch. execute then changes
 * the clock, the settings or the databases. After the reply, a restart or DFU command restarts the
 * lock 300 ms later, switching to the keys of the last settings written.
 */
public class SpacLockStandIn extends LockStandIn {
    /** The key a SPAC lock talks with before it is configured. */
    public static final String FACTORY_KEY = "1234567890ABCDEF";
    static final byte[] IV = {-24, 52, -80, 78, -16, 105, -9, -4, 69, -107, -41, 114, -17, -112, -16, -126};

    private final SecureRandom random = new SecureRandom();
    private String communicationKey;
    private String baseUnlockKey;
    private ByteString token = ByteString.copyFrom(new byte[8]);
    private int tokensToRefuse;
    public final List<dblogentry> logs = new ArrayList<>();
    public final List<dboacentry> oacs = new ArrayList<>();
    public final List<dbrfidentry> rfids = new ArrayList<>();
    private long goaSnoozeUntil;
    private int restarts;
    private ProtoMessage.sysconfigs configs;

    /** A configured lock of the seed data. */
    public SpacLockStandIn(JsonObject seed) {
        super(seed);
        communicationKey = seed.has("keyAESCommunication") ? seed.get("keyAESCommunication").getAsString() : FACTORY_KEY;
        baseUnlockKey = seed.has("keyBaseUnlock") ? seed.get("keyBaseUnlock").getAsString() : null;
    }

    @Override
    protected byte[] manufacturerData() {
        byte[] data = new byte[18];
        byte[] head = {0x12, 0x51, 0x01, 'S', 'P', 'A', 'C'};
        System.arraycopy(head, 0, data, 0, head.length);
        data[7] = (byte) seed.get("hardwareVersion").getAsInt();
        data[8] = (byte) seed.get("firmwareVersion").getAsInt();
        data[9] = (byte) seed.get("firmwareMinor").getAsInt();
        data[10] = (byte) seed.get("bootloaderVersion").getAsInt();
        data[11] = 1;
        return data;
    }

    /** The next command is answered with a token mismatch, as after a token the lock forgot. */
    public void refuseNextToken() {
        tokensToRefuse = 1;
    }

    /** Every command is answered with a token mismatch, as by a lock that never keeps its token. */
    public void refuseEveryToken() {
        tokensToRefuse = Integer.MAX_VALUE;
    }

    public String getCommunicationKey() {
        return communicationKey;
    }

    public int getRestarts() {
        return restarts;
    }

    /** The settings the app wrote last (their keys take effect at the next restart), or null. */
    public ProtoMessage.sysconfigs getConfigs() {
        return configs;
    }

    public long getGoaSnoozeUntil() {
        return goaSnoozeUntil;
    }

    @Override
    protected void onFrame(byte[] data) {
        Command command;
        try {
            command = Command.parseFrom(unpad(aes(Cipher.DECRYPT_MODE, communicationKey, IV, data)));
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            send(Response.newBuilder().setErrorCode(error_code.COMMAND_DECODING_FAIL));
            return;
        }
        if (command.hasGct()) {
            byte[] fresh = new byte[8];
            random.nextBytes(fresh);
            token = ByteString.copyFrom(fresh);
            send(Response.newBuilder().setErrorCode(error_code.NONE)
                    .setGctr(GetCommandTokenResponse.newBuilder().setToken(token)));
            return;
        }
        if (tokensToRefuse > 0 || !command.getToken().equals(token)) {
            tokensToRefuse = Math.max(0, tokensToRefuse - 1);
            send(Response.newBuilder().setErrorCode(error_code.COMMAND_TOKEN_MISMATCH));
            return;
        }
        send(execute(command));
        if (command.hasRestart() || command.hasDfu()) {
            main.postDelayed(() -> {
                restarts++;
                if (configs != null) {
                    communicationKey = configs.getKeyAesCommunication();
                    baseUnlockKey = configs.getKeyBaseUnlock();
                }
                if (command.hasDfu()) {
                    enterDfu("SPACDFU");
                }
                dropConnection();
                putInRange();
            }, 300);
        }
    }

    private Response.Builder execute(Command command) {
        Response.Builder response = Response.newBuilder().setErrorCode(error_code.NONE);
        switch (command.getCommandCase()) {
            case UL:
                return unlock(command.getUl().getUnlockType(), command.getUl().getEncryptedData(), response);
            case ST:
                clockOffset = command.getSt().getT().getT() - System.currentTimeMillis() / 1000;
                return response;
            case GT:
                return response.setGtr(GetTimeResponse.newBuilder().setT(now()));
            case SCS:
                // The keys among them take effect at the next restart.
                configs = command.getScs().getConfigs();
                return response;
            case RESTART:
            case DFU:
                return response;
            case SGOAST:
                goaSnoozeUntil = command.getSgoast().getT().getT();
                return response;
            case ADE:
                if (command.getAde().hasDbOacEntry()) {
                    oacs.add(command.getAde().getDbOacEntry());
                } else {
                    rfids.add(command.getAde().getDbRfidEntry());
                }
                return response;
            case DDB:
                entries(command.getDdb().getDbType()).clear();
                return response;
            case DDEUI: {
                List<?> list = entries(command.getDdeui().getDbType());
                int end = Math.min(command.getDdeui().getIndexEnd(), list.size() - 1);
                for (int i = end; i >= command.getDdeui().getIndexStart(); i--) {
                    list.remove(i);
                }
                return response;
            }
            case DDEUV:
                boolean removed = command.getDdeuv().hasKey()
                        ? oacs.removeIf(e -> e.getKey() == command.getDdeuv().getKey())
                        : rfids.removeIf(e -> e.getRfidCard().getUid().equals(command.getDdeuv().getRfidCard().getUid()));
                return removed ? response : response.setErrorCode(error_code.COMMAND_INVALID_PARAMETER);
            case GDC:
                return response.setGdcr(GetDbCountResponse.newBuilder().setCount(entries(command.getGdc().getDbType()).size()));
            case GDE: {
                DbType type = command.getGde().getDbType();
                List<?> list = entries(type);
                int from = command.getGde().getIndexStart();
                int to = Math.min(command.getGde().getIndexEnd() + 1, list.size());
                if (type == DbType.LOG) {
                    return response.setGderle(GetDbEntryResponseLog.newBuilder().addAllDbLogEntry(logs.subList(Math.min(from, to), to)));
                } else if (type == DbType.OAC) {
                    return response.setGderoe(GetDbEntryResponseOac.newBuilder().addAllDbOacEntry(oacs.subList(Math.min(from, to), to)));
                }
                return response.setGderre(GetDbEntryResponseRfid.newBuilder().addAllDbRfidEntry(rfids.subList(Math.min(from, to), to)));
            }
            default:
                return response.setErrorCode(error_code.COMMAND_FAIL);
        }
    }

    private Response.Builder unlock(unlocktype type, ByteString key, Response.Builder response) {
        system_event event = type == unlocktype.UNLOCK_TYPE_EXIT_BLE ? system_event.EXIT_BLE : system_event.ENTRY_BLE;
        error_code result = error_code.LOCK_INVALID_KEY;
        if (key.size() == 16 && baseUnlockKey != null) {
            int userId = ByteBuffer.wrap(key.toByteArray(), 0, 4).getInt();
            if (Keys.unlockKey(baseUnlockKey, userId).equals(Keys.hex(key.toByteArray()))) {
                result = error_code.NONE;
            }
        }
        logs.add(dblogentry.newBuilder().setEvt(event).setErrCode(result).setBuffer(key).setT(now())
                .setTemperature(36.5f).build());
        return response.setErrorCode(result);
    }

    private List<?> entries(DbType type) {
        return type == DbType.LOG ? logs : type == DbType.OAC ? oacs : rfids;
    }

    private timestamp now() {
        return timestamp.newBuilder().setT((int) lockTime()).build();
    }

    private void send(Response.Builder response) {
        reply(aes(Cipher.ENCRYPT_MODE, communicationKey, IV, pad(response.build().toByteArray())));
    }

    private static byte[] pad(byte[] data) {
        int padding = 16 - data.length % 16;
        byte[] out = Arrays.copyOf(data, data.length + padding);
        Arrays.fill(out, data.length, out.length, (byte) padding);
        return out;
    }

    private static byte[] unpad(byte[] data) {
        int padding = data.length == 0 ? 0 : data[data.length - 1] & 0xFF;
        // Only the last byte is checked; the other padding bytes, which PKCS#7 sets to the same
        // count, are not compared.
        if (padding < 1 || padding > 16 || padding > data.length) {
            throw new IllegalArgumentException("bad padding");
        }
        return Arrays.copyOf(data, data.length - padding);
    }
}
