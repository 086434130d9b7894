package lockmanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import services.singularity.singularitysmartlocksdk.internal.InvalidDataFromDeviceError;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.Response;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoCommand.Response.PayloadCase;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dblogentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dboacentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB.dbrfidentry;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoErrorCodeType.error_code;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoMessage.sysconfigs_esp;
import services.singularity.singularitysmartlocksdk.sdk.dfu.DFUService;

import lockmanager.CommandBuilder.CommandType;

import app.lock.CredentialType;
import app.lock.KeyInfo;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockScanResult;
import app.lock.SequenceCounter;
import app.lock.ServiceUuids;

import lockcallbacks.ChunkSentCallback;
import lockcallbacks.CardCallback;
import lockcallbacks.CreateCallback;
import lockcallbacks.DeleteCallback;
import lockcallbacks.EspConfigsCallback;
import lockcallbacks.ErrorCodeCallback;
import lockcallbacks.ExitCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.KeyCallback;
import lockcallbacks.LockCallback;
import lockcallbacks.LockCommandCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.LockStatusCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.LogEntriesCallback;
import lockcallbacks.OacCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.RecordCallback;
import lockcallbacks.SetEspConfigsCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.StringCallback;
import lockcallbacks.TimeCallback;
import lockcallbacks.UnlockCallback;

/**
 * SpacManager is the bridge between Ble / DFU and callbacks / major workflows.
 * It queues commands, sends them to the lock in chunks and dispatches the
 * responses to the matching callbacks.
 */
@SuppressLint("MissingPermission")
public class SpacManager extends BleManager implements DfuProgressListener {

    // Largest chunk written onto the characteristic at once
    private static final int MAX_CHUNK_SIZE = 18;

    private static volatile SpacManager instance;
    private Context context;
    // Characteristics are basically the intermediate bridges between main
    // workflows and data on Ble device.
    // Bluetooth GATTs are used to read and write data onto the characteristics
    private BluetoothGattCharacteristic writeCharacteristic,
            notifyCharacteristic;
    private int maxRetries;
    String deviceAddress;
    private String lockType;
    private int hardwareVersion,
            firmwareVersionMajor,
            firmwareVersionMinor;
    private BluetoothDevice device;
    private ByteString commandToken;
    private boolean needsToken;
    private String keyString;
    private byte[] secretKey;

    Pair<byte[], CommandType> lastRawCommand,
            currentCommand;
    LockEndpoint currentRequest;

    LockScanResult lockInfo = null;

    private long lastIndicationTime;
    int reconnectAttempts = 0;
    private Handler handler;

    // DfuProgressListener is interface for callbacks for DFU steps
    private app.lock.DfuProgressListener dfuListener;
    private DfuServiceController dfuController;

    enum DfuState {
        NOT_STARTED,
        PROCESSING,
        FINISHED
    }

    DfuState dfuState;

    // Zip paths used for starting DFU
    private String firmwarePath,
            bootloaderPath;

    // Which DFU parts still need to be flashed
    private boolean bootloaderUpdateNeeded = false,
            firmwareUpdateNeeded = false;

    // Number of DFU parts (bootloader and / or firmware) in the current update
    private int dfuStep = 1;

    public SpacManager(Context context) {
        super(context);

        setConnectionObserver(new no.nordicsemi.android.ble.observer.ConnectionObserver() {
            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice device) {

                AppLogger.log("Connected to device : " + device.getName());
            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {

                AppLogger.log("Device Ready : " + device.getName() + " DFU : "
                        + dfuState.toString());
                deviceAddress = device.getAddress();
                SpacManager.this.device = device;
                connectionState = ConnectionState.CONNECTED;
                // Each new connection needs a fresh command token, so the first queued command
                // always goes through sendGetCommandToken.
                needsToken = true;

                // Order matters. A plain connection only sends commands while no DFU is running
                // and no configs are being set. The config and DFU cases are checked before the
                // device-name based DFU cases.
                if (dfuState == DfuState.NOT_STARTED && !configuring) {

                    sendNextCommand(false);
                } else if (configuring) {

                    configuring = false;
                    if (configurationCallback != null)
                        configurationCallback.onSuccess();
                } else if (dfuState == DfuState.FINISHED) {
                    //Means updating not required, or update got completed
                    dfuState = DfuState.NOT_STARTED;
                    if (dfuListener != null) {
                        dfuListener.onDfuCompleted();
                    }
                } else if (AppLogger.isStepTwoDevice(device.getName())) {

                    AppLogger.log("Device name suggests, step 2 of DFU needed");
                    AppLogger.log("Firmware Update : " + firmwareUpdateNeeded +
                            " Bootloader Update : " + bootloaderUpdateNeeded);
                    // The lock came back under a name that needs another DFU step, so the DFU
                    // command is queued again with the current token.
                    queueCommand(currentRequest, CommandBuilder
                            .buildDfu(commandToken), CommandType.DFU);
                } else if (AppLogger.isDfuDevice(device.getName())) {
                    startDfu(device);
                }
            }

            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {

                AppLogger.log("Connecting to device : " + device.getName());
            }

            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {

                AppLogger.log("onDeviceDisconnecting : " + device.getName());

            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {

                AppLogger.log("onDeviceDisconnected : " + device.getName() +
                        " reason : " + reason);
                // While DFU runs, the lock drops the link and comes back in DFU mode, so scanning
                // is restarted instead of reconnecting.
                if (dfuState == DfuState.PROCESSING) {

                    AppLogger.log("Starting to scan again in 2 seconds, " +
                            "as DFU processing");
                    getScanner().startScanning();
                } else if (dfuState != DfuState.FINISHED) {

                    if (configuring) {
                        AppLogger.log("Starting to scan again in 2 seconds, " +
                                "as configs being set");
                        getScanner().startScanning();
                    } else if (connectionState == ConnectionState.DISCONNECTED) {

                        // Reconnects only apply when the state already read DISCONNECTED. With
                        // reconnectAttempts at 0, 1 and 2 a reconnect is posted 4 s later. At 3
                        // the pending command fails. Only initialize resets the counter.
                        if (reconnectAttempts > 2) {
                            if (commandQueue.size() > 0) {
                                CommandType type = commandQueue.poll().second;
                                LockError2 error = LockError2.BLE_CONNECTION_FAIL.copy();
                                error.setMessage("onDeviceDisconnected - Reason : " + reason);
                                handleError(type, error);
                            }
                        } else {
                            reconnectAttempts++;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    connect(lockInfo, true);
                                }
                            }, 4000);
                        }
                    } else if (connectionState == ConnectionState.RESPONSE_WAITING) {
                        // The link dropped before the reply: the awaited command fails, and
                        // leaves the queue if only its token request had gone out.
                        CommandType type = awaitedType();
                        if (currentCommand.second == CommandType.GET_COMMAND_TOKEN) commandQueue.poll();
                        connectionState = ConnectionState.DISCONNECTED;
                        LockError2 error = LockError2.BLE_CONNECTION_FAIL.copy();
                        error.setMessage("onDeviceDisconnected - Reason : " + reason);
                        handleError(type, error);
                    }
                }
                // Set on every disconnect, whichever branch ran above.
                connectionState = ConnectionState.DISCONNECTED;
            }

            @Override
            public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {

                AppLogger.log("onDeviceFailedToConnect : " + device.getName() +
                        " reason : " + reason);
                // Without a pending command, a failed connect is only logged and no retry is made.
                if (commandQueue.size() > 0) {

                    CommandType type = commandQueue.peek().second;
                    if (reconnectAttempts > 2) {
                        LockError2 error = LockError2.BLE_CONNECTION_FAIL.copy();
                        error.setMessage("onDeviceFailedToConnect - Reason : " + reason);
                        commandQueue.poll();
                        handleError(type, error);
                    } else {
                        reconnectAttempts++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                connect(lockInfo, true);
                            }
                        }, 4000);
                    }
                }
            }
        });
        dfuListener = null;
        initialize(context);
    }


    /**
     * Returns the singleton instance of SpacManager, creating it with the
     * given context on first use
     * @param context -
     * @return -
     */
    public static SpacManager getInstance(Context context) {
        // Lazily created. Later calls ignore their context and return the instance built with the
        // first one.
        if(instance == null) {
            instance = new SpacManager(context);
        }
        return instance;
    }

    // Initializing all variables to null or default values before being used
    void initialize(Context context) {

        AppLogger.log("Initialzing SPACManager");
        secretKey = BleConfig.defaultKey;
        keyString = "";
        maxRetries = 5;
        lastIndicationTime = 0;
        // Runs on the main looper, so delayed chunk writes, reconnects and the DFU restart all run
        // on the main thread in post order.
        handler = new Handler(context.getMainLooper());
        this.context = context;
        dfuState = DfuState.NOT_STARTED;
        commandToken = ByteString.copyFrom(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
        needsToken = true;
        dbCallback = null;
        entryUnlockCallback = null;
        exitUnlockCallback = null;
        setupCallback = null;
        addKeyCallback = null;
        addRfCardCallback = null;
        configurationCallback = null;
        getTimeCallback = null;
        lockCallback = null;
        oacCallback = null;
        keyCallback = null;
        logCallback = null;
        setGoaSnoozeCallback = null;
        errorCodeCallback = null;
        chunkSentCallback = null;
        deleteRfCardCallback = null;
        deleteOacCallback = null;
        rfCallback = null;
        deleteDbCallback = null;
        deleteDbEntriesCallback = null;
        setEspConfigsCallback = null;
        getEspConfigsCallback = null;
        getDbEntriesCallback = null;
        dbEntriesCountCallback = null;
        setTimeCallback = null;
        commandQueue = new LinkedList<>();
        lastRawCommand = null;
        currentCommand = null;
        currentRequest = null;
        connectionState = ConnectionState.DISCONNECTED;
        lockType = null;
        hardwareVersion = -1;
        firmwareVersionMajor = -1;
        firmwareVersionMinor = -1;
        AppLogger.log("Initialzing SPACManager done");
        reconnectAttempts = 0;
        lockInfo = null;
    }


    /**
     * Sets the key used to encode commands. The key is copied byte-wise and
     * zero padded to a multiple of 16 bytes. If null or blank, the global
     * default key is used, which is INSECURE
     * @param key key to be used as unique
     */
    public void setKey(String key) {

        // Each char is cast to byte, so only its low 8 bits are kept. The length rounds up to a
        // multiple of 16: 5 chars give 16 bytes, 16 give 16, 17 give 32. A null, empty or
        // whitespace-only key selects BleConfig.defaultKey.
        if (key != null && !key.trim().equals("")) {

            // Key copying needs to be done byte-wise with padding
            int keyLength = ((key.length() - 1) / 16 + 1) * 16;
            secretKey = new byte[keyLength];
            for (int j = 0; j < key.length(); j++) {

                secretKey[j] = (byte) key.charAt(j);
            }
            //padding secretKey
            for (int j = key.length(); j < keyLength; j++) {
                secretKey[j] = (byte) (0);
            }
        } else {

            secretKey = BleConfig.defaultKey;
        }
    }


    /**
     * Writes a chunk onto the write characteristic of the BLE device
     * @param chunk part of whole data to be written onto characteristic
     */
    private void writeChunk(byte[] chunk) {

        AppLogger.log("Writing " + chunk.length + " bytes in command");
        AppLogger.log("Written right now : " + AppLogger.toHex(chunk));
        writeCharacteristic(writeCharacteristic, chunk).enqueue();
    }


    /**
     * Requests the latest command token from the lock. The token is embedded
     * into every command; a stale token results in Command Token Mismatch.
     */
    private void sendGetCommandToken() {

        AppLogger.log("Sending gct command");
        // lastRawCommand is left alone, so retry counting and error typing still refer to the real
        // command, not the token request.
        currentCommand = new Pair<>(CommandBuilder.buildGetCommandToken(),
                CommandType.GET_COMMAND_TOKEN);
        sendChunks(CommandBuilder.encodeFrame(CommandBuilder
                .buildGetCommandToken(), secretKey));
    }


    /**
     * Marks the manager as connected again and passes the error to the
     * failure callback of the given command type
     * @param type -
     * @param error -
     */
    private void handleError(CommandType type, LockError2 error) {

        // The state returns to CONNECTED first, so the next queued command is accepted after a
        // failure. A busy rejection leaves the awaited command waiting, and a link that is down
        // stays DISCONNECTED.
        if (error != LockError2.LOCK_BUSY_PROCESSING && connectionState != ConnectionState.DISCONNECTED)
            setConnected();
        if (type == CommandType.GET_TIME)
            getTimeCallback.onError(error);
        else if (type == CommandType.SET_TIME)
            setTimeCallback.onError(error);
        else if (type == CommandType.ENTRY_UNLOCK)
            entryUnlockCallback.onError(error);
        else if (type == CommandType.EXIT_UNLOCK)
            exitUnlockCallback.onError(error);
        else if (type == CommandType.SET_CONFIGURATIONS)
            configurationCallback.onError(error);
        else if (type == CommandType.ADD_NEW_KEY)
            addKeyCallback.onError(error);
        else if (type == CommandType.ADD_RF_CARD)
            addRfCardCallback.onError(error);
        else if (type == CommandType.DELETE_OAC)
            deleteOacCallback.onError(error);
        else if (type == CommandType.DELETE_RF_CARD)
            deleteRfCardCallback.onError(error);
        else if (type == CommandType.GET_DB_ENTRIES_COUNT)
            dbEntriesCountCallback.onError(error);
        else if (type == CommandType.GET_DB_ENTRIES)
            getDbEntriesCallback.onError(error);
        else if (type == CommandType.DELETE_DB_ENTRIES)
            deleteDbEntriesCallback.onError(error);
        else if (type == CommandType.DELETE_DB)
            deleteDbCallback.onError(error);
        else if (type == CommandType.GET_ESP_CONFIGS)
            getEspConfigsCallback.onError(error);
        else if (type == CommandType.SET_ESP_CONFIGS)
            setEspConfigsCallback.onError(error);
        else if (type == CommandType.SET_GOA_SNOOZE_TIMESTAMP)
            setGoaSnoozeCallback.onError(error);
        else if (type == CommandType.RESTART && restartCallback != null)
            restartCallback.onError(error);
        else
            AppLogger.log("Error received but no valid command was matched to throw error");
    }


    /**
     * Processes the head of the command queue. This basically
     * has two modes of operation, first it sends a request for command token
     * and then sends the original command when the token has been received
     * @param attemptCommand Boolean flag to differentiate between
     *                       getting token or sending actual command
     */
    private void sendNextCommand(boolean attemptCommand) {

        if (currentRequest == null) {

            cleanup();
            return;
        }
        // The key is taken from the current request on every send, so the encoding follows the
        // lock being addressed.
        setKey(currentRequest.getCommunicationKey());
        Pair<byte[], CommandType> command = commandQueue.peek();
        if (command != null) {

            // Until a reply arrives or an error is handled, any further queueCommand is rejected
            // as busy.
            connectionState = ConnectionState.RESPONSE_WAITING;

            if (attemptCommand) {
                // Counted on the real send only, with the token aside: a resend goes out under a
                // fresh token.
                if (lastRawCommand != null && Arrays.equals(
                        CommandBuilder.updateToken(lastRawCommand.first, commandToken), command.first)) {
                    commandRetryCount++;
                } else {
                    commandRetryCount = 0;
                }

                // The head is removed only on the real send. During the token request it stays
                // queued, so updateQueuedCommandTokens can rewrite its token.
                commandQueue.remove();
                AppLogger.log("Sending actual request : " + commandQueue.size());
                if (command.second == CommandType.DFU) {

                    // PROCESSING makes the disconnect handler rescan instead of reconnecting, and
                    // stops onDeviceReady from sending commands.
                    dfuState = DfuState.PROCESSING;
                    // After the DFU command is written, the device drops the
                    // current connection and comes back in DFU mode
                }
                if (command.second == CommandType.SET_CONFIGURATIONS) {

                    // onDeviceReady reports success to configurationCallback once the lock
                    // reconnects with this flag set.
                    configuring = true;
                }
                sendRawCommand(command.first, command.second);
            } else {
                // Get the latest command token before the command is sent
                // to avoid Command Token Mismatch
                AppLogger.log("Sending command token request, queue size : " +
                        commandQueue.size());
                sendGetCommandToken();
            }
        }
    }


    /**
     * Fetches the next batch of DB entries, or reports all collected entries
     * as a JSON array once the requested range is done
     */
    private void sendDbEntries() throws InvalidProtocolBufferException {

        // The indices are inclusive. Fetching goes on while the next start index is still within
        // the limit.
        if (dbEntriesIndex <= dbEntriesLimit) {

            fetchDbEntries();
        } else {

            // The entries are joined into a JSON array. If no entries came in, the result is "[]".
            String logsData = "[";
            JsonFormat.Printer ProtoJson = JsonFormat.printer().alwaysPrintFieldsWithNoPresence()
                    .preservingProtoFieldNames().omittingInsignificantWhitespace();
            if (dbEntryType == CredentialType.LOG) {

                for (int i = 0; i < logEntries.size(); i++) {
                    logsData += ProtoJson.print(logEntries.get(i)) + ",";
                }
            } else if (dbEntryType == CredentialType.OAC) {

                for (int i = 0; i < oacEntries.size(); i++) {
                    logsData += ProtoJson.print(oacEntries.get(i)) + ",";
                }
            } else if (dbEntryType == CredentialType.RF) {

                for (int i = 0; i < rfEntries.size(); i++) {
                    logsData += ProtoJson.print(rfEntries.get(i)) + ",";
                }
            }
            if (logsData.endsWith(",")) {
                logsData = logsData.substring(0, logsData.length() - 1);
            }
            logsData += "]";
            getDbEntriesCallback.onResult(logsData);
        }
    }


    /**
     * Starts the DFU service for the given device with the bootloader or
     * firmware zip that is still pending
     * @param device -
     */
    private void startDfu(final BluetoothDevice device) {

        AppLogger.log("Starting DFU process ...");
        // Register for handling callbacks from the DFU service
        DfuServiceListenerHelper.registerProgressListener(context, this);
        AppLogger.log("Registering callbacks for DFU process ...");

        DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName()).setKeepBond(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            DfuServiceInitiator.createDfuNotificationChannel(context);

        AppLogger.log("isBootloaderUpdateNeeded : " + bootloaderUpdateNeeded);
        AppLogger.log("isFirmwareUpdateNeeded : " + firmwareUpdateNeeded);

        // When both parts are pending, the bootloader is flashed first, and finishDfuStep clears
        // it first.
        if (bootloaderUpdateNeeded) {

            AppLogger.log("Doing Bootloader update onto : " +
                    device.getAddress() + " - " + device.getName());
            starter.setZip(bootloaderPath);
        } else if (firmwareUpdateNeeded) {

            AppLogger.log("Doing Firmware update onto : " +
                    device.getAddress() + " - " + device.getName());
            starter.setZip(firmwarePath);
        }
        dfuController = starter.start(context, DFUService.class);
    }


    /**
     * DFU is a 2 step process right now.
     * After finishing one step, either we finish or initiate another step
     */
    private void finishDfuStep() {

        // Clears the part just finished. The bootloader flag is always cleared before the firmware
        // flag, in line with startDfu.
        if (bootloaderUpdateNeeded) bootloaderUpdateNeeded = false;
        else if (firmwareUpdateNeeded) firmwareUpdateNeeded = false;
        // With firmware still pending the state stays PROCESSING. The BLE disconnect handler then
        // rescans so the lock can be found in DFU mode again.
        if (firmwareUpdateNeeded) {

            AppLogger.log("Proceeding to step 2");
            dfuState = DfuState.PROCESSING;
            AppLogger.log("Scanning must have started again on disconnect, " +
                    "to enter DFU mode again");
        } else {

            AppLogger.log("DFU Finished");
            dfuState = DfuState.FINISHED;
        }
    }


    /**
     * Private method which gets invoked whenever a new command needs to be written
     * It takes command and type of command as parameter.
     * Then it puts it onto a queue from where it is processed one by one
     * @param request -
     * @param command -
     * @param type -
     */
    private void queueCommand(LockEndpoint request, byte[] command, CommandType type) {

        AppLogger.log("Queueing command : " + command.length
                + " bytes of type : " + type.name());
        // A command arriving while a reply is awaited is not queued. It fails at once through its
        // own callback.
        if (connectionState == ConnectionState.RESPONSE_WAITING) {

            handleError(type, LockError2.LOCK_BUSY_PROCESSING);
        } else if (connectionState == ConnectionState.DISCONNECTED) {

            // The command waits in the queue while connecting. onDeviceReady sends it through the
            // token request.
            currentRequest = new LockEndpoint(request);
            commandQueue.add(new Pair<>(command, type));
            LockScanResult device = CompositeLockManagerInternal
                    .getInstance().getDeviceByName(request.getDeviceId());

            // Connect only if device is valid and present in DB
            if (device != null) {
                // The connect result is handled in the observer: onDeviceReady sends, and
                // onDeviceFailedToConnect retries or fails the command.
                connect(device, false);
            } else {

                commandQueue.remove(new Pair<>(command, type));
                handleError(type, LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            }
        } else if (connectionState == ConnectionState.CONNECTED) {

            currentRequest = new LockEndpoint(request);
            commandQueue.add(new Pair<>(command, type));
            if (needsToken) {

                sendNextCommand(false);
            } else {

                sendNextCommand(true);
            }
        }
    }


    /**
     * Encodes a raw command and sends it onto the BLE device.
     * It is also the one who sets the current command
     * @param command -
     * @param type -
     */
    private void sendRawCommand(byte[] command, CommandType type) {

        AppLogger.log("Sending raw command : " + type.name());
        // Kept for resending on token mismatch and for choosing which callback gets a decode
        // failure.
        lastRawCommand = new Pair<>(command, type);
        currentCommand = new Pair<>(command, type);
        sendChunks(CommandBuilder.encodeFrame(command, secretKey));
    }


    /**
     * Splits the data into chunks of at most MAX_CHUNK_SIZE bytes and
     * writes them one by one
     * @param data -
     */
    private void sendChunks(byte[] data) {

        AppLogger.log("Complete to send : " + AppLogger.toHex(data));
        if (writeCharacteristic == null) {
            return;
        }

        // Worked numbers: 40 bytes go out as 18, 18 and 4. Writes are posted at maxTimeoutMs,
        // maxTimeoutMs + intervalMs and maxTimeoutMs + 2 * intervalMs. Progress follows at
        // maxTimeoutMs + 3 * intervalMs with "Sent 3 chunks".
        int len = data.length;
        int count = 0;
        int l = 0;

        //Write chunks using handler delay, so that writes are sequential
        while (len > 0) {

            l = MAX_CHUNK_SIZE;
            if (len <= MAX_CHUNK_SIZE) {
                l = len;
            }

            byte[] chunk = new byte[l];
            int j = 0;
            while (j < l) {
                // count * MAX_CHUNK_SIZE is this chunk's offset, because every chunk before the
                // last one is full.
                chunk[j] = data[count * MAX_CHUNK_SIZE + j];
                j++;
            }
            len -= l;
            // Each Runnable gets its own array, so a later chunk never overwrites a write still
            // waiting in the handler.
            final byte[] copy = chunk;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeChunk(copy);
                }
            }, BleConfig.maxTimeoutMs + (BleConfig.intervalMs * count));
            count++;
        }

        if (chunkSentCallback != null) {

            final int position = count;
            // Posted one interval after the last chunk, so it runs after all chunk writes have
            // been posted. With empty data it reports "Sent 0 chunks" at maxTimeoutMs.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    chunkSentCallback.onProgress("Sent " + position+ " chunks");
                }
            }, BleConfig.maxTimeoutMs + (BleConfig.intervalMs * count));
        }
    }


    public void setDfuCallback(@NonNull app.lock.DfuProgressListener callback) {

        AppLogger.log("Setting DFU Callbacks");
        dfuListener = callback;
    }


    /**
     * Starts a firmware update. Either zip path may be null, but at least one
     * is needed. When both are given, the bootloader is flashed first.
     * @param request -
     * @param bootloaderZipPath -
     * @param firmwareZipPath -
     */
    public void startFirmwareUpdate(LockEndpoint request, String bootloaderZipPath,
                                    String firmwareZipPath) {

        // dfuStep ends as the number of parts to flash: 2 when both zips are given, 1 when one is.
        // onProgressChanged turns it into "part x of y".
        dfuStep = 0;
        firmwarePath = firmwareZipPath;
        bootloaderPath = bootloaderZipPath;
        boolean firmwareGiven = firmwareZipPath != null;
        boolean bootloaderGiven = bootloaderZipPath != null;

        if (!firmwareGiven && !bootloaderGiven) {

            if (dfuListener != null) {
                dfuListener.onDfuError(SequenceCounter.initialValue, "Matching firmware not found");
            }
            dfuState = DfuState.NOT_STARTED;
        } else {

            firmwareUpdateNeeded = firmwareGiven;
            bootloaderUpdateNeeded = bootloaderGiven;
            if (bootloaderGiven) {
                dfuStep++;
            }
            if (firmwareGiven) {
                dfuStep++;
            }
            AppLogger.log("Firmware Update : " + firmwareUpdateNeeded +
                    " Bootloader Update : " + bootloaderUpdateNeeded);
            // The DFU command is queued like any other command. On the real send, sendNextCommand
            // switches dfuState to PROCESSING.
            queueCommand(request, CommandBuilder.buildDfu(commandToken), CommandType.DFU);
        }
    }


    /**
     * Writes the given configs onto the lock. Once they are set, the lock
     * is restarted.
     * @param request request endpoint to be used to communicate with
     * @param configs KeyInfo which contains final configs
     * @param callback callback for final result
     */
    public void setConfiguration(LockEndpoint request, KeyInfo configs, LockResultCallback callback) {

        configurationCallback = callback;
        AppLogger.log("Configuration started");
        queueCommand(request, CommandBuilder.buildSetConfigs(commandToken,
                configs), CommandType.SET_CONFIGURATIONS);
    }


    /**
     * SNOOZE GOA TIMESTAMP
     * @param request -
     * @param timestamp -
     * @param callback -
     */
    public void setGoaSnoozeTimestamp(LockEndpoint request,
                                      long timestamp, TimeCallback callback) {

        setGoaSnoozeCallback = callback;
        LockScanResult lock = CompositeLockManagerInternal.getInstance()
                .getDeviceByLock(request);
        // The firmware version is taken from the scanned lock when it is known. Otherwise it comes
        // from the values cached at connect, which are -1 after initialize and so fail the check.
        int version = firmwareVersionMajor;
        int subVersion = firmwareVersionMinor;

        if (lock != null) {
            version = lock.getFirmwareVersion();
            subVersion = lock.getExtraVersion();
        }

        // Needs firmware 8.3 or newer
        if (version >= 8 &&
                (version != 8 || subVersion >= 3)) {

            // For example, 8.2 and 7.9 are rejected, while 8.3 and 9.0 pass.
            queueCommand(request, CommandBuilder.buildSetGoaSnooze
                    (commandToken, timestamp), CommandType.SET_GOA_SNOOZE_TIMESTAMP);
        } else {
            setGoaSnoozeCallback.onError(LockError2
                    .LOCK_FW_VERSION_NOT_SUITABLE);
        }
    }


    /**
     * Sets the time in Unix Epoch (UTC +00) format onto the Lock
     * @param request -
     * @param timestamp -
     * @param callback -
     */
    public void setTime(@NonNull LockEndpoint request, long timestamp,
                        @NonNull SetTimeCallback callback) {

        setTimeCallback = callback;
        queueCommand(request, CommandBuilder
                .buildSetTime(commandToken, timestamp), CommandType.SET_TIME);
    }


    /**
     * Goes through the commands present in command queue and updates the
     * command token embedded inside them
     * @param freshToken -
     */
    void updateQueuedCommandTokens(ByteString freshToken) {

        AppLogger.log("updateAllQueuedCommands : " + freshToken +
                " Current Queue Size : " + commandQueue.size());
        Stack<Pair<byte[], CommandType>> temporaryQueue = new Stack<>();

        //take commands out of queue, update token & push them onto the stack
        for (int p = commandQueue.size(); p > 0; p--) {

            Pair<byte[], CommandType> command = commandQueue.poll();
            byte[] updatedCommand = CommandBuilder.updateToken(command.first,
                    freshToken);
            if (updatedCommand != null) {
                // A command whose token cannot be rewritten is dropped from the queue and reported
                // nowhere.
                temporaryQueue.push(new Pair<>(updatedCommand, command.second));
            } else {
                AppLogger.log("Unable to update command token into queued command");
            }
        }

        //queueing back the updated commands, in their order
        for (Pair<byte[], CommandType> updated : temporaryQueue) {
            commandQueue.add(updated);
        }
        AppLogger.log("Updating commands done : Commands left in queue - " + commandQueue.size());
    }


    /**
     * Adds a new OAC / Passcode to the lock memory directly
     * @param request -
     * @param passcode -
     * @param passcodeType -
     * @param validFrom -
     * @param validUntil -
     * @param passcodeOnce -
     * @param callback -
     */
    public void addNewKey(@NonNull LockEndpoint request, String passcode, int passcodeType,
                          Long validFrom, Long validUntil,
                          boolean passcodeOnce, CreateCallback callback) {

        addKeyCallback = callback;
        AppLogger.log("Adding new key");
        queueCommand(request, CommandBuilder.buildAddNewKey(commandToken, passcode,
                passcodeType, validFrom, validUntil, passcodeOnce), CommandType.ADD_NEW_KEY);
    }


    /**
     * Adds a RF card directly into lock memory
     * @param request -
     * @param rfid -
     * @param idType -
     * @param idVerification -
     * @param parameterFour -
     * @param validFrom -
     * @param validUntil -
     * @param callback -
     */
    public void addRfCard(LockEndpoint request, @NonNull String rfid,
                          int idType, int idVerification, int parameterFour,
                          Long validFrom, Long validUntil, CardCallback callback) {

        addRfCardCallback = callback;
        AppLogger.log("Adding new RF Card");
        queueCommand(request, CommandBuilder.buildAddRfEntry(commandToken, rfid, idType,
                idVerification, parameterFour, validFrom, validUntil), CommandType.ADD_RF_CARD);
    }


    /**
     * Disconnects if needed and resets SPACInternal to a fresh state
     */
    public void cleanup() {

        AppLogger.log("Cleaning up SPACInternal");
        if (connectionState != ConnectionState.DISCONNECTED)
            disconnectDevice();
        else AppLogger.log("Device is already disconnected");
        initialize(context);
    }


    /**
     * Tries to connect to the device directly via passed LockScanResult
     * object. Nothing is done if the device is not known to the lock database
     * @param lock -
     * @param isRetry -
     */
    public void connect(LockScanResult lock, boolean isRetry) {

        // A null lock resets the whole manager, including any queued command.
        if (lock == null) {
            cleanup();
            return;
        }
        // A lock missing from the lock database is ignored, and no callback is told.
        if (getScanner().getDeviceByName(lock.getName()) == null) {
            return;
        }

        lockInfo = lock;
        AppLogger.log("Connecting to - " + lockInfo.getAddress() +
                " - " + lockInfo.getName());
        // Stop scanning once the device to connect to is known
        getScanner().stopScanning();

        lockType = lockInfo.getLockType();
        hardwareVersion = lockInfo.getHardwareVersion();
        firmwareVersionMajor = lockInfo.getFirmwareVersion();
        firmwareVersionMinor = lockInfo.getExtraVersion();

        AppLogger.log("lockType : " + lockType +
                " hardwareVersion : " + hardwareVersion +
                " firmwareVersionMajor : " +
                firmwareVersionMajor + " firmwareVersionMinor : " +
                firmwareVersionMinor);

        if (isRetry) {
            connect(lockInfo.getDevice())
                    .useAutoConnect(false).retry(0, 100)
                    .timeout(5000)
                    .enqueue();
        } else {
            connect(lockInfo.getDevice())
                    .useAutoConnect(false).retry(0, 100)
                    .timeout(5000)
                    .enqueue();
        }
    }


    /**
     * Deletes the whole database with given typed entity
     * @param request request type
     * @param entry credential type
     * @param callback callback for receiving operation result
     */
    public void deleteDb(LockEndpoint request, CredentialType entry,
                         LogCallback callback) {

        deleteDbCallback = callback;
        AppLogger.log("deleteDB received");
        queueCommand(request, CommandBuilder.buildDeleteDb(commandToken, entry),
                CommandType.DELETE_DB);
    }


    /**
     * Deletes only partial entries of typed entity between the start and
     * end index
     * @param request request type
     * @param entry credential type
     */
    public void deleteDbEntries(LockEndpoint request, CredentialType entry,
                                int startIndex, int endIndex,
                                @NonNull RecordCallback callback) {

        deleteDbEntriesCallback = callback;
        AppLogger.log("deleteDBEntries received");
        queueCommand(request, CommandBuilder.buildDeleteDbEntries(commandToken,
                entry, startIndex, endIndex), CommandType.DELETE_DB_ENTRIES);
    }


    /**
     * Deletes the passcode with given value from lock memory
     * @param request  request type
     * @param oacData passcode string to be deleted from memory
     * @param callback callback for receiving operation result
     */
    public void deleteOacKey(LockEndpoint request, String oacData, PasscodeCallback callback) {

        deleteOacCallback = callback;
        AppLogger.log("Delete OAC key");
        queueCommand(request, CommandBuilder.buildDeleteOacEntry(commandToken,
                oacData), CommandType.DELETE_OAC);
    }


    /**
     * Deletes the RF ID with given data from lock memory
     * @param request  request type
     * @param rfidData rfid data string to be deleted from memory
     * @param callback callback for receiving operation result
     */
    public void deleteRfCard(LockEndpoint request, String rfidData, DeleteCallback callback) {

        deleteRfCardCallback = callback;
        AppLogger.log("Delete RF Card");
        queueCommand(request, CommandBuilder.buildDeleteRfEntry(commandToken,
                rfidData), CommandType.DELETE_RF_CARD);
    }


    /**
     * Disconnects device by closing GATT connection
     */
    public void disconnectDevice() {

        AppLogger.log("Disconnecting from device");
        disconnect().enqueue();
    }


    /**
     * Performs an entry unlock operation with the compound unlock key of
     * the request
     * @param request  request type
     * @param callback callback for receiving operation result
     */
    public void entryUnlock(LockEndpoint request, @NonNull UnlockCallback callback) {

        entryUnlockCallback = callback;
        queueCommand(request, CommandBuilder.buildEntryUnlock(commandToken,
                request.getCompoundUnlockKey()), CommandType.ENTRY_UNLOCK);
    }


    /**
     * Performs an exit unlock operation with the compound unlock key of
     * the request
     * @param request  request type
     * @param callback callback for receiving operation result
     */
    public void exitUnlock(LockEndpoint request, ExitCallback callback) {

        exitUnlockCallback = callback;
        queueCommand(request, CommandBuilder.buildExitUnlock(commandToken,
                request.getCompoundUnlockKey()), CommandType.EXIT_UNLOCK);
    }


    /**
     * Fetches the next batch of DB entries of the current type.
     * Max valid entries per fetch is 4
     */
    void fetchDbEntries() {

        // At most four entries per request, with inclusive indices. For example, start 0 and limit
        // 10 fetch 0-3, 4-7 and 8-10. The index then moves to 11 and sendDbEntries reports the
        // result.
        int endIndex = (((dbEntriesIndex + 4) - 1) <= dbEntriesLimit)
                ? ((dbEntriesIndex + 4) - 1) : dbEntriesLimit;
        AppLogger.log("Fetching DB Entries : " + dbEntriesIndex + " to " + endIndex);
        queueCommand(currentRequest, CommandBuilder.buildGetDbEntries(
                commandToken, dbEntryType, dbEntriesIndex, endIndex),
                CommandType.GET_DB_ENTRIES);
        dbEntriesIndex = endIndex + 1;
    }


    /**
     * Fetches all of DB entries of given type between start and end index
     * in batches. Max valid entries per fetch is 4
     *
     * @param request -
     * @param type -
     * @param startIndex -
     * @param endIndex -
     * @param callback -
     */
    public void getDbEntries(LockEndpoint request, @NonNull CredentialType type,
                             int startIndex, int endIndex, StringCallback callback) {

        // The request is stored directly rather than copied, because fetchDbEntries queues each
        // batch with currentRequest.
        currentRequest = request;
        getDbEntriesCallback = callback;
        AppLogger.log("getDBEntries received");
        // Only the list of the requested type is reset. A type other than LOG, OAC or RF fetches
        // into no list and reports "[]".
        if (type == CredentialType.LOG) {
            logEntries = new ArrayList<>();
        }
        if (type == CredentialType.OAC) {
            oacEntries = new ArrayList<>();
        }
        if (type == CredentialType.RF) {
            rfEntries = new ArrayList<>();
        }
        dbStartIndex = startIndex;
        dbEntriesLimit = endIndex;
        dbEntriesIndex = startIndex;
        dbEntryType = type;
        fetchDbEntries();
    }


    /**
     * Gets number of DB entries of given type stored in lock memory
     * @param request -
     * @param entryType -
     * @param callback -
     */
    public void getDbEntriesCount(LockEndpoint request, @NonNull CredentialType entryType,
                                  PowerCallback callback) {

        dbEntriesCountCallback = callback;
        AppLogger.log("getDBEntriesCount received");
        queueCommand(request, CommandBuilder.buildGetDbCount(commandToken,
                entryType), CommandType.GET_DB_ENTRIES_COUNT);
    }


    @Override
    public void onDeviceDisconnected(@NonNull String address) {

        AppLogger.log("DFU : onDeviceDisconnected");
        // Each DFU disconnect counts as the end of one part. finishDfuStep decides whether another
        // part follows.
        finishDfuStep();
    }


    @Override
    public void onDfuAborted(@NonNull String deviceAddress) {

        AppLogger.log("DFU : onDfuAborted");
        dfuState = DfuState.NOT_STARTED;
        if(dfuListener != null) {
            dfuListener.onDfuError(SequenceCounter.counter, "onDfuAborted occured");
        }
    }


    @Override
    public void onDfuProcessStarted(@NonNull String deviceAddress) {

        AppLogger.log("DFU : onDfuProcessStarted");
        if(dfuListener != null) {
            dfuListener.onDfuStarted();
        }
    }


    @Override
    public void onDfuProcessStarting(@NonNull String deviceAddress) {

        AppLogger.log("DFU : onDfuProcessStarting");
    }


    @Override
    public void onDfuCompleted(@NonNull String deviceAddress) {

        AppLogger.log("DFU : onDfuCompleted");
    }


    /**
     * On error 1029 / 3 the bootloader is treated as already updated:
     * the running DFU is aborted and restarted with the firmware
     * @param deviceAddress -
     * @param errorType -
     * @param error -
     * @param message -
     */
    @Override
    public void onError(@NonNull String deviceAddress, int errorType,
                        int error, @NonNull String message) {

        AppLogger.log("DFU : onError : " + errorType + " - " + error + " - " + message);

        if (errorType == 1029 && error == 3 && dfuState != DfuState.FINISHED) {
            AppLogger.log("Bootloader update already done. Now going to try firmware");
            dfuController.abort();

            // The five second delay gives the aborted DFU service time to stop before a new one is
            // started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the device saved by the last onDeviceReady. The flags are unchanged, so
                    // startDfu picks the bootloader zip again if bootloaderUpdateNeeded is still
                    // set.
                    startDfu(device);
                }
            }, 5000);
        }

    }


    @Override
    public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed,
                                  float avgSpeed, int currentPart, int partsTotal) {

        AppLogger.log("DFU : onProgressChanged : " + percent);
        if(dfuListener != null) {

            // With two parts, progress is reported as part 1 while the bootloader is still pending
            // and as part 2 afterwards.
            if (dfuStep == 2) {

                if (bootloaderUpdateNeeded) {
                    dfuListener.onDfuProgress(1, 2, percent);
                } else {
                    dfuListener.onDfuProgress(2, 2, percent);
                }
            } else if (dfuStep == 1) {

                dfuListener.onDfuProgress(1, 1, percent);
            }
        }
    }


    @Override
    public void onDeviceConnecting(@NonNull String address) {

        AppLogger.log("DFU : onDeviceConnecting");

    }


    @Override
    public void onDeviceConnected(@NonNull String address) {

        AppLogger.log("DFU : onDeviceConnected");
    }


    @Override
    public void onDeviceDisconnecting(@NonNull String address) {

        AppLogger.log("DFU : onDeviceDisconnecting");
    }


    @Override
    public void onEnablingDfuMode(@NonNull String address) {
        AppLogger.log("DFU : onEnablingDfuMode");
    }


    @Override
    public void onFirmwareValidating(@NonNull String address) {
        AppLogger.log("DFU : onFirmwareValidating");
    }


    /**
     * Gets current time from the lock
     * @param request -
     * @param callback -
     */
    public void getTime(LockEndpoint request, @NonNull LockTimeCallback callback) {

        getTimeCallback = callback;
        queueCommand(request, CommandBuilder.buildGetTime(commandToken),
                CommandType.GET_TIME);
    }


    /**
     * Handles data indicated by the lock. Once a complete frame has been
     * decoded, the response is parsed and passed to the matching callback
     */
    void onIndication(@NonNull no.nordicsemi.android.ble.data.Data indicationData) {

        if(indicationData.getValue() != null) {
            AppLogger.log("Data Just IN : " + indicationData.getValue().length + " : " +
                    AppLogger.toHex(indicationData.getValue()));
        }
        // Each indication carries only part of a frame. slipDecode collects the pieces and returns
        // true only once a complete frame is in, so the decrypt and parse below run once per
        // frame, not once per indication.
        boolean done = CommandBuilder.slipDecode(indicationData.getValue());
        if (done) {

            try {

                // Decryption uses the current secretKey. sendNextCommand sets it from the
                // request's host name before every send, so replies decode with the same key their
                // command was encoded with.
                String decoded = CommandBuilder.decryptToString(secretKey);
                byte[] decodedBytes = CommandBuilder.decryptBytes(secretKey);

                AppLogger.log("Decoded data : ip for proto : " +
                        decodedBytes.length + " bytes");
                try {

                    Response cmd = Response.parseFrom(decodedBytes);
                    AppLogger.log("Proto response error code set as : " +
                            cmd.getErrorCode().getValueDescriptor());
                    if(errorCodeCallback != null) {
                        errorCodeCallback.onErrorCode(cmd.getErrorCode()
                    .getValueDescriptor().toString());
                    }

                    //RESPONSE AFTER COMMAND EXECUTION


                    if (cmd.getErrorCode() ==
                            error_code.NONE) {

                        // currentCommand tells apart the token reply and the reply to the real
                        // command. sendGetCommandToken sets it to GET_COMMAND_TOKEN and
                        // sendRawCommand sets it to the real command.
                        if (currentCommand.second == CommandType.GET_COMMAND_TOKEN) {
                            //Send actual command as rawCommand as token is received

                            commandToken = cmd.getGctr().getToken();
                            // Until the next onDeviceReady or token mismatch, commands queued on
                            // this connection skip the token request and are sent with this token
                            // directly.
                            needsToken = false;
                            AppLogger.log("Command Token received as : " +
                                    AppLogger.toHex(commandToken.toByteArray()));
                            //When command token is received, all the queued
                            // commands must be updated
                            // with new token !!!
                            updateQueuedCommandTokens(commandToken);
                            // The head of the queue was only peeked while the token was fetched.
                            // Now it is removed and sent, with the token rewritten in by
                            // updateQueuedCommandTokens.
                            sendNextCommand(true);
                        } else {

                            // The state goes back to CONNECTED before any callback runs, so a
                            // callback that queues a follow-up command is not rejected as
                            // LOCK_BUSY_PROCESSING.
                            setConnected();
                            CommandType type = currentCommand.second;

                            if (type == CommandType.GET_TIME) {

                                AppLogger.log("Timestamp retrieved as : " +
                                        cmd.getGtr().getT().getT());
                                getTimeCallback.onTimeReceived(cmd.getGtr()
                                        .getT().getT());
                            } else if (type == CommandType.SET_TIME) {
                                setTimeCallback.onSuccess();
                            } else if (type == CommandType.ENTRY_UNLOCK) {
                                entryUnlockCallback.onSuccess();
                            } else if (type == CommandType.EXIT_UNLOCK) {
                                exitUnlockCallback.onSuccess();
                            } else if (type == CommandType.GET_DB_ENTRIES_COUNT) {
                                dbEntriesCountCallback.onCount(cmd.getGdcr().getCount());
                            } else if (type == CommandType.DELETE_DB_ENTRIES) {
                                deleteDbEntriesCallback.onSuccess();
                            } else if (type == CommandType.DELETE_DB) {
                                deleteDbCallback.onSuccess();
                            } else if (type == CommandType.GET_DB_ENTRIES) {
                                if (cmd.getPayloadCase()
                                        .getNumber() ==
                                        PayloadCase.GDERLE.getNumber()) {
                                    AppLogger.log("GET_DB_ENTRIES Log case");
                                    List<dblogentry> logData = cmd.getGderle()
                                            .getDbLogEntryList();
                                    logEntries.addAll(logData);
                                } else if(cmd.getPayloadCase()
                                        .getNumber() ==
                                        PayloadCase.GDEROE.getNumber()) {
                                    AppLogger.log("GET_DB_ENTRIES OAC case");
                                    List<dboacentry> oacData = cmd.getGderoe()
                                            .getDbOacEntryList();
                                    oacEntries.addAll(oacData);
                                } else if(cmd.getPayloadCase()
                                        .getNumber() ==
                                        PayloadCase.GDERRE.getNumber()) {
                                    AppLogger.log("GET_DB_ENTRIES RF case");
                                    List<dbrfidentry> rfData = cmd.getGderre()
                                            .getDbRfidEntryList();
                                    rfEntries.addAll(rfData);
                                }
                                // Either queues the next batch or, once the range is done, reports
                                // every collected entry. A payload of another case adds nothing
                                // but still moves on.
                                sendDbEntries();
                            } else if(type == CommandType.SET_CONFIGURATIONS) {

                                // A successful config write is followed by a restart with no
                                // callback. configurationCallback fires later, from onDeviceReady,
                                // once the lock reconnects with configuring still set.
                                restartDevice(currentRequest, null);
                            } else if(type == CommandType.ADD_NEW_KEY) {
                                addKeyCallback.onSuccess();
                            } else if(type == CommandType.ADD_RF_CARD) {
                                addRfCardCallback.onSuccess();
                            } else if(type == CommandType.DELETE_OAC) {
                                deleteOacCallback.onSuccess();
                            } else if(type == CommandType.DELETE_RF_CARD) {
                                deleteRfCardCallback.onSuccess();
                            } else if(type == CommandType.RESTART) {
                                if(restartCallback != null)
                                    restartCallback.onSuccess();
                            }else if (type == CommandType.GET_ESP_CONFIGS) {

                                if (getEspConfigsCallback != null &&
                                        cmd.getPayloadCase() == PayloadCase.GCSER) {

                                    sysconfigs_esp finalData = cmd.getGcser()
                                            .getConfigs();
                                    // The IPv4 address is packed lowest byte first. For example
                                    // 0x0100007F prints as 127.0.0.1.
                                    String ip = String.format(Locale.US,
                                            "%d.%d.%d.%d",
                                            finalData.getIpAddress() & 0xff,
                                            finalData.getIpAddress() >> 8 & 0xff,
                                            finalData.getIpAddress() >> 16 & 0xff,
                                            finalData.getIpAddress() >> 24 & 0xff);
                                    AppLogger.log("Size of MAC - "
                                            + finalData.getMacAddress().size());
                                    byte[] macData = finalData.getMacAddress().toByteArray();

                                    // Reads the first six bytes of the MAC. toHexByte does not
                                    // zero-pad, so 0x0A prints as "A", not "0A".
                                    String mac = toHexByte(macData[0]) +
                                            ":" + toHexByte(macData[1]) +
                                            ":" + toHexByte(macData[2]) +
                                            ":" + toHexByte(macData[3]) +
                                            ":" + toHexByte(macData[4]) +
                                            ":" + toHexByte(macData[5]);
                                    getEspConfigsCallback.onEspConfigs(finalData.getConnectionStatus(),
                                            finalData.getConnectionRssi(), mac, ip,
                                            finalData.getMqttPingInterval(),
                                            finalData.getWifiCredentials().getSsid(),
                                            finalData.getWifiCredentials().getPassword(),
                                            finalData.getKeyAes());
                                }
                            } else if(type == CommandType.SET_ESP_CONFIGS) {

                                if(setEspConfigsCallback != null)
                                    setEspConfigsCallback.onSuccess();
                            } else if(type == CommandType.SET_GOA_SNOOZE_TIMESTAMP) {

                                if(setGoaSnoozeCallback != null)
                                    setGoaSnoozeCallback.onSuccess();
                            }  else {
                                AppLogger.log("Unhandled response : " +
                                        decoded.substring(2));
                            }
                        }
                    } else {

                        AppLogger.log("Command execution error : " +
                                cmd.getErrorCode().getValueDescriptor());
                        if (cmd.getErrorCode()
                                == error_code
                                .COMMAND_TOKEN_MISMATCH) {
                            AppLogger.log("Resending command because GCT error");
                            // commandRetryCount counts consecutive resends of the same command,
                            // each under a fresh token. Once it reaches maxRetries (5), the
                            // mismatch is reported instead of resent.
                            if (commandRetryCount < maxRetries) {
                                // The state is still RESPONSE_WAITING here. Without resetting it,
                                // queueCommand would reject the resend as LOCK_BUSY_PROCESSING.
                                setConnected();
                                needsToken = true;
                                queueCommand(currentRequest, lastRawCommand.first,
                                        lastRawCommand.second);
                                return;
                            } else {
                                handleError(lastRawCommand.second, LockError2
                                        .LOCK_GCT_ERROR_MAX_RETRY_REACHED);
                            }
                        } else {
                            AppLogger.log("Trying to initialize error object using code received");
                            // The device code is looked up offset by 20000 first, with the raw
                            // code as fallback. For example, code 5 tries 20005 and then 5.
                            LockError2 error = LockError2.fromCode((20000 + cmd.getErrorCode().getNumber()));
                            if(error == LockError2.ERROR_CODE_UNDEFINED) {
                                error = LockError2.fromCode(cmd.getErrorCode().getNumber());
                            }
                            handleError(awaitedType(), error);
                        }
                    }
                    // Every parsed reply ends here, so the outer catch only sees errors from
                    // decryption.
                    return;
                } catch (InvalidProtocolBufferException e) {
                    AppLogger.log("Failed to parse data into protobuff. Exiting - " + e
                            .getLocalizedMessage());
                    if (lastRawCommand != null) {
                        // A batch that fails to parse during a DB fetch is skipped. The fetch goes
                        // on with the next range, so those entries are missing from the final
                        // result.
                        if (currentCommand.second == CommandType.GET_DB_ENTRIES) {
                            AppLogger.log("Skipping and fetching next logs");
                            setConnected();
                            sendDbEntries();
                        } else {
                            handleError(lastRawCommand.second, LockError2
                                    .ERROR_CODE_PROTO_DECODE_FAIL);
                        }
                    } else {
                        if (commandQueue.peek() != null) {
                            handleError(commandQueue.peek().second,
                                    LockError2.ERROR_CODE_PROTO_DECODE_FAIL);
                        }
                    }
                    return;
                }
            } catch (InvalidDataFromDeviceError | InvalidProtocolBufferException e) {

                AppLogger.log("InvalidDataFromDeviceError occured");
                handleError(awaitedType(), LockError2.ERROR_CODE_SPAC_INVALID_DATA);
            }
        } else {
            AppLogger.log("Decoding not done, waiting for next command");
        }
    }


    /**
     * Restarts the lock, e.g. so that saved configs take effect
     * @param request -
     * @param callback -
     */
    public void restartDevice(LockEndpoint request, LockCallback callback) {

        restartCallback = callback;
        AppLogger.log("Restarting the device now");
        queueCommand(request, CommandBuilder.buildRestart(commandToken),
                CommandType.RESTART);
    }


    private String toHexByte(byte val) {

        return Integer.toHexString(val & 0xff).toUpperCase();
    }


    /**
     * The type of the command whose reply is awaited: the queued command while its token is
     * fetched, else the command sent.
     */
    private CommandType awaitedType() {
        if (currentCommand == null || currentCommand.second == CommandType.GET_COMMAND_TOKEN) {
            return commandQueue.peek() != null ? commandQueue.peek().second : null;
        }
        return currentCommand.second;
    }


    private void setConnected() {

        connectionState = ConnectionState.CONNECTED;
    }


    enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        RESPONSE_WAITING
    }


    /**
     * GATT Callback implementation
     * It handles the moment when connection is successfully made.
     * It also helps us getting reference to characteristics which help
     * us in further communications
     */
    private class GattCallback extends BleManager.BleManagerGattCallback {

        @Override
        protected void initialize() {
            // Every indication on notifyCharacteristic goes through onIndication. Decoding only
            // ever happens here.
            SpacManager.this.setIndicationCallback(notifyCharacteristic).with(new no.nordicsemi.android.ble.callback.DataReceivedCallback() {
                @Override
                public void onDataReceived(@NonNull BluetoothDevice device, @NonNull no.nordicsemi.android.ble.data.Data data) {

                    // Start a fresh decode if the last indication is older than 10 seconds
                    if (System
                            .currentTimeMillis() - lastIndicationTime > 10000) {

                        // A gap of more than 10 s means any partial frame left over is stale, so
                        // decoding starts from scratch.
                        CommandBuilder.resetFreshDecode();
                    }
                    // Updated after the check, so the gap is measured from the previous
                    // indication.
                    lastIndicationTime = System.currentTimeMillis();
                    AppLogger.log("Indication received on char2");
                    onIndication(data);
                }
            });
            SpacManager.this.enableIndications(notifyCharacteristic).enqueue();
        }


        @Override
        protected void onServicesInvalidated() {

            AppLogger.log("onServicesInvalidated GATT");
            // While these are null, sendChunks writes nothing until the next service check fills
            // them again.
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }



        @Override
        public boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {

            AppLogger.log("Checking if required services are supported");
            List<BluetoothGattService> services =
                    gatt.getServices();
            AppLogger.log("Listing the services present : ");
            for(int i=0; i<services.size(); i++) {
                AppLogger.log("Service "+i+": "+
                        services.get(i).getUuid());
            }

            BluetoothGattService service = gatt.getService(ServiceUuids.lockServiceUuid);
            BluetoothGattService dfuService = gatt.getService(ServiceUuids.dfuServiceUuid);
            // Used only to log the characteristics found.
            if(service != null) {

                AppLogger.log("Listing the characteristics present : ");
                for (int i = 0; i < service.getCharacteristics().size(); i++) {
                    AppLogger.log("Characteristic " + i + ": " + service.getCharacteristics().get(i).getUuid());
                }
            }

            boolean writeRequest = false;
            boolean result = false;
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(BleConfig.writeCharacteristicUuid);
                notifyCharacteristic = service.getCharacteristic(BleConfig.notifyCharacteristicUuid);

                if (writeCharacteristic != null) {

                    int rxProperties = writeCharacteristic.getProperties();
                    writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                } else {
                    AppLogger.log("Write request not supported on CHAR1");
                }
                // The primary service is accepted only if both characteristics exist and the write
                // one has PROPERTY_WRITE.
                if (writeCharacteristic != null && notifyCharacteristic != null && writeRequest) {
                    result = true;
                }
            } else if (dfuService != null) {
                AppLogger.log("DFU Service found");
                result = true;
            } else {
                AppLogger.log("Required service not present");
            }
            return result;
        }
    }



    LockCallback restartCallback;
    CreateCallback addKeyCallback;
    LockResultCallback configurationCallback;
    TimeCallback setGoaSnoozeCallback;


    LockTimeCallback getTimeCallback;
    SetTimeCallback setTimeCallback;
    LockStatusCallback lockCallback;
    OacCallback oacCallback;
    KeyCallback keyCallback;


    LogCallback dbCallback;
    FirmwareCallback rfCallback;

    ExitCallback exitUnlockCallback;


    LockCommandCallback setupCallback;



    CardCallback addRfCardCallback;


    ErrorCodeCallback errorCodeCallback;
    StringCallback getDbEntriesCallback;
    ChunkSentCallback chunkSentCallback;

    PowerCallback dbEntriesCountCallback;
    UnlockCallback entryUnlockCallback;
    DeleteCallback deleteRfCardCallback;
    PasscodeCallback deleteOacCallback;

    LogCallback deleteDbCallback;
    RecordCallback deleteDbEntriesCallback;

    SetEspConfigsCallback setEspConfigsCallback;
    EspConfigsCallback getEspConfigsCallback;
    LogEntriesCallback logCallback;


    private ArrayList<dblogentry> logEntries;
    private ArrayList<dboacentry> oacEntries;
    private ArrayList<dbrfidentry> rfEntries;

    /**
     * The head is the command in progress. It is peeked during the token request and removed on
     * the real send.
     */
    Queue<Pair<byte[], CommandType>> commandQueue = new LinkedList<>();

    private CredentialType dbEntryType;
    private int dbEntriesLimit, dbEntriesIndex, dbStartIndex;
    private int commandRetryCount = 0;
    /**
     * Set by sending SET_CONFIGURATIONS and cleared in onDeviceReady once the lock is back.
     */
    boolean configuring = false;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new GattCallback();
    }

    CompositeLockManagerInternal getScanner() {
        return CompositeLockManagerInternal.getInstance();
    }

}
