package lockmanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import services.singularity.singularitysmartlocksdk.sdk.dfu.DFUService;

import lockcallbacks.AuthCallback;
import lockcallbacks.CommandCallback;
import lockcallbacks.CreateCallback;
import lockcallbacks.DeviceIdCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.LockCommandCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.NameCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.ProgressListener;
import lockcallbacks.RecordCallback;
import lockcallbacks.ResultCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.StatusListener;
import lockcallbacks.StringCallback;
import lockcallbacks.TextCallback;
import lockcallbacks.UnlockCallback;

import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockScanResult;
import app.lock.SequenceCounter;
import app.lock.ServiceUuids;

@SuppressLint("MissingPermission")
public class LockBleManager extends no.nordicsemi.android.ble.BleManager implements DfuProgressListener {
    // Singleton Implementation
    private static volatile LockBleManager instance;
    LockScanResult lockDevice = null;
    /**
     * Callbacks used for doing various lock operations
     */
    StatusListener statusListener;
    ProgressListener progressListener;
    private app.lock.DfuProgressListener dfuListener;
    LogCallback clearAllLogsCallback;
    UnlockCallback unlockCallback;
    LockCommandCallback lockCallback;
    CreateCallback addKeyCallback;
    PowerCallback logCountCallback;
    LockTimeCallback lockTimeCallback;
    DeviceIdCallback deviceIdCallback;
    FirmwareCallback revisionCallback;
    TextCallback stringCallback;
    StringCallback getLogsCallback;
    SetTimeCallback timeCallback;
    CommandCallback commandCallback;
    NameCallback nameCallback;
    LockResultCallback provisioningCallback;
    ResultCallback resultCallback;
    RecordCallback clearLogsCallback;
    PasscodeCallback deleteKeyCallback;
    AuthCallback authCallback;
    /**
     * Request queue and variables
     */
    Queue<Pair<String, Boolean>> commandQueue = new LinkedList<>();
    Pair<String, Boolean> lastCommand;
    Pair<String, Boolean> lastSentCommand;
    LockEndpoint pendingRequest;
    String deviceAddress;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;
    ScanState scanState = ScanState.NOT_SCANNING;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private Handler handler;
    private Context context;
    private String lockType;
    private int hardwareVersion;
    private int firmwareVersion;
    int retryCount = 0;

    /**
     * Keys used during communication
     */
    private byte[] lockKey;
    private byte[] commandToken;
    private String provisionCode;
    private String provisionPin;
    private String provisionSecret;
    private String provisionUser;

    /**
     * Variables needed for enabling/disabling some fw versions
     */
    private boolean newProtocol = false;

    private ArrayList<String> logs;
    private DfuServiceController dfuController;
    private String bootloaderFilePath;
    private String appFilePath;
    private BluetoothDevice device;
    private boolean bootloaderUpdateNeeded = false;
    private boolean firmwareUpdateNeeded = false;
    DfuState dfuState;
    private int dfuStep = 1;
    private int sameCommandRetries = 0;
    private int logBatchSize;
    private int logStartIndex;
    private int logEndIndex;
    private int logCurrentIndex;

    boolean provisioningInProgress = false;
    boolean provisioning = false;
    private long lastIndicationTime;


    /**
     * Internal constructor function
     */
    public LockBleManager(Context context) {
        super(context);
        setConnectionObserver(new no.nordicsemi.android.ble.observer.ConnectionObserver() {
            @Override
            public void onDeviceReady(BluetoothDevice device) {
                AppLogger.log("Device Ready : " + device.getName());
                AppLogger.log("NL DFUState : " + dfuState);

                deviceAddress = device.getAddress();
                LockBleManager.this.device = device;

                connectionState = ConnectionState.CONNECTED;

                // Branch order matters. Normal command sending happens only outside DFU and
                // provisioning, so the later branches are reached only while DFU is PROCESSING,
                // FINISHED or provisioning is in progress.
                if(dfuState == DfuState.NOT_STARTED && !provisioningInProgress){
                    // Do the actual work with the device if not in DFU mode
                    sendNextCommand(false);
                }else if (provisioningInProgress) {
                    AppLogger.log("Provisioning done successfully");
                    // The flag is cleared first, so a further ready event goes back to normal
                    // command sending.
                    provisioningInProgress = false;
                    if (provisioningCallback != null) {
                        provisioningCallback.onSuccess();
                    }

                } else if (dfuState == DfuState.FINISHED) {
                    // Post-DFU work

                    AppLogger.log("DFU done successfully");
                    // Returns to NOT_STARTED so later connections run queued commands again.
                    dfuState = DfuState.NOT_STARTED;

                    if (dfuListener != null) {
                        dfuListener.onDfuCompleted();
                    }

                } else if (AppLogger.isStepTwoDevice(device.getName()) ) {

                    AppLogger.log("Device name suggests, step 2 of DFU needed");
                    AppLogger.log("Firmware Update : " + firmwareUpdateNeeded + " Bootloader Update : " + bootloaderUpdateNeeded);
                    // Sends the DFU command again to put the device into update mode for the
                    // remaining step.
                    enqueueCommand(pendingRequest, CommandCodec.getDfuPrefix(), false);

                }else if (AppLogger.isDfuDevice(device.getName())){
                    // The device is advertising in update mode, so the DFU library takes over the
                    // transfer.
                    startDfu(device);
                }
            }

            /**
             * Called when the device gets disconnected; rescans or retries the connection
             * depending on the current state.
             * @param device     the disconnected device.
             * @param reason     the reason for disconnection
             */
            @Override
            public void onDeviceDisconnected(BluetoothDevice device, int reason) {


                AppLogger.log("onDeviceDisconnected NLM: " + device.getName() + " reason : " + reason);

                // A device is expected to drop the link while entering or between DFU steps.
                // Scanning resumes so it can be found again.
                if (dfuState == DfuState.PROCESSING) {
                    AppLogger.log("Starting to scan again in 2 seconds, as DFU processing");
                    getScanner().startScanning();
                } else if (dfuState == DfuState.FINISHED) {
                    // Nothing to do once DFU has finished
                } else if (provisioningInProgress ){
                    // Start scanning again
                    AppLogger.log("Starting to scan again in 2 seconds, as configs being set");
                    getScanner().startScanning();
                } else if (connectionState == ConnectionState.DISCONNECTED) {
                    // Retries are allowed only while the state was already DISCONNECTED before
                    // this event; the assignment at the end of this method comes after the check.
                    // After 3 retries (retryCount 3), the head of the queue fails and nothing more
                    // is retried.
                    if (retryCount > 2) {

                        // Return back an error, this will not be retried
                        if (commandQueue.size() > 0) {
                            String commandName = baseCommand(commandQueue.poll().first);
                            LockError2 errorCode = LockError2.BLE_CONNECTION_FAIL.copy();
                            errorCode.setMessage("onDeviceDisconnected - Reason : " + reason);
                            dispatchError(commandName, errorCode);

                        }

                    } else {

                        // retryCount is only reset by initialize, so retries are shared across
                        // disconnects and failed connects until cleanup.
                        retryCount++;
                        // Retry the connection after a delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect(lockDevice, true);
                            }
                        }, 4000L);
                    }
                } else if (connectionState == ConnectionState.RESPONSE_WAITING) {
                    // The link dropped before the reply: the awaited command fails, and leaves the
                    // queue if only its token request had gone out.
                    String commandName = lastSentCommand.first.equals(CommandCodec.getGctPrefix())
                            ? commandQueue.poll().first : lastSentCommand.first;
                    connectionState = ConnectionState.DISCONNECTED;
                    LockError2 errorCode = LockError2.BLE_CONNECTION_FAIL.copy();
                    errorCode.setMessage("onDeviceDisconnected - Reason : " + reason);
                    dispatchError(commandName, errorCode);
                }

                // Set after the checks above so they see the state from before this event.
                connectionState = ConnectionState.DISCONNECTED;
            }

            @Override
            public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {

                AppLogger.log("onDeviceFailedToConnect : " + device.getName() + " reason : " + reason);

                if (commandQueue.size() > 0) {
                    String commandName = baseCommand(commandQueue.peek().first);

                    // Connection failures retry only while a command is waiting, up to 3 times, 4
                    // seconds apart.
                    if (retryCount > 2) {
                        commandQueue.poll();

                        // Return back an error
                        LockError2 errorCode = LockError2.BLE_CONNECTION_FAIL.copy();
                        errorCode.setMessage("onDeviceFailedToConnect - Reason : " + reason);
                        dispatchError(commandName, errorCode);

                    } else {

                        retryCount++;

                        // Retry the connection after a delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect(lockDevice, true);
                            }
                        }, 4000L);
                    }
                }
            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                AppLogger.log("Connecting to device : " + device.getName());
            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {
                AppLogger.log("onDeviceDisconnecting : " + device.getName());
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                AppLogger.log("Connected to device : " + device.getName());
            }
        });

        // dfuListener is set to null here and not in initialize, so a listener set later survives
        // cleanup.
        dfuListener = null;
        initialize(context);
    }

    /**
     * Splits data into 18 byte chunks and sends them one by one
     *
     * @param byteToSend : Complete byte set to send, can be multiple chunks long
     */
    private void sendInChunks(final byte[] byteToSend) {
        // No writes are scheduled until services have been discovered and the characteristic is
        // cached. It is cleared again when services are invalidated.
        if (writeCharacteristic == null) {
            return;
        }

        byte[] splitPortion;

        int byteLength = byteToSend.length;
        int blockCounter = 0;

        while (byteLength > 0) {
            // 18 bytes is the chunk size. The last chunk carries the remainder, e.g. 4 of 40
            // bytes.
            int blockSize = 18;

            // Calculate the block size to send
            if (byteLength <= 18) {
                blockSize = byteLength;
            }

            splitPortion = new byte[blockSize];
            for (int i = 0; i < blockSize; i++) {
                splitPortion[i] = byteToSend[i + (18 * blockCounter)];
            }

            final byte[] chunk = splitPortion;
            // Chunk n is written after timeoutMs + n * retryDelayMs, keeping writes spaced and in
            // order. A 40-byte payload becomes chunks of 18, 18 and 4 bytes, at delays of offsets
            // 0, 1 and 2.
            int finalBlockCounter = blockCounter;

            // Write each chunk with an increasing delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeChunk(chunk);
                }
            }, BleConfig.timeoutMs + BleConfig.retryDelayMs * finalBlockCounter);

            blockCounter++;
            byteLength -= blockSize;
        }

        if (progressListener != null) {
            int finalBlockCounter = blockCounter;

            // blockCounter now equals the number of chunks, so this runs one retryDelayMs after
            // the last chunk's write.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress("Sent " + finalBlockCounter + " chunks");
                }
            }, BleConfig.timeoutMs + BleConfig.retryDelayMs * finalBlockCounter);
        }
    }

    /**
     * Base command refers to the command with all parameters removed, to easily match them
     */
    private String baseCommand(String command) {

        // The base is the text before the first comma, e.g. "X,1,2" gives "X". A command without
        // parameters is its own base.
        if (!command.contains(",")) {
            return command;
        }

        return command.substring(0, command.indexOf(","));
    }

    /**
     * Single chunk write operation
     */
    private void writeChunk(final byte[] chunk) {
        AppLogger.log("Writing " + chunk.length + " bytes in command");

        writeCharacteristic(writeCharacteristic, chunk).enqueue();
    }

    /**
     * Requests a command token (GCT) from the lock
     */
    private void sendAuthRequest() {

        lastSentCommand = new Pair<>(CommandCodec.getGctPrefix(), false);

        byte[] commandData = CommandCodec.encryptAndSlipEncode(CommandCodec.getGctPrefix(), lockKey);

        sendInChunks(commandData);
    }

    /**
     * Reports an error to the callback of the command that failed
     *
     * @param commandSent Command for which error thrown
     * @param errorCode Error to be thrown
     */
    private void dispatchError(final String commandSent, LockError2 errorCode) {

        // Restore state. A busy rejection leaves the awaited command waiting, and a link that is
        // down stays DISCONNECTED.
        if (errorCode != LockError2.LOCK_BUSY_PROCESSING && connectionState != ConnectionState.DISCONNECTED) {
            setConnected();
        }

        // Builders are called with placeholder arguments only to get each command's base. Since
        // only the text before the first comma is compared, the argument values do not matter.
        if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getGtPrefix()))) {

            // The callback for each command must have been set by the public method that queued
            // it.
            lockTimeCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildStCommand(0L)))) {

            timeCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getClPrefix()))) {

            clearAllLogsCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildClrCommand(0)))) {

            clearLogsCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildDlkCommand("123")))) {

            deleteKeyCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildLoCommand("", 0)))) {

            unlockCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildLcCommand("", 0)))) {

            lockCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getGlcPrefix()))) {

            logCountCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildGlCommand(0)))) {

            getLogsCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildGlrCommand(0, 1)))) {

            // Single-log and ranged log requests report failures to the same callback.
            getLogsCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getGbpPrefix()))) {

            deviceIdCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getGdrPrefix()))) {

            revisionCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.getGbrPrefix()))) {

            stringCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildBasicCommand("", 0, 0L, 0L, false)))) {

            addKeyCallback.onError(errorCode);
        } else if (provisioning && (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPbnCommand("")))
                || baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPmpCommand("")))
                || baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPskCommand("")))
                || baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPlkCommand("")))
                || baseCommand(commandSent).equals(baseCommand(CommandCodec.buildStzCommand()))
                || baseCommand(commandSent).equals(baseCommand(CommandCodec.getSprPrefix())))) {

            // Each step of the provisioning chain fails the whole provisioning.
            provisioningCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPmpCommand("")))) {

            commandCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildPskCommand("")))) {

            commandCallback.onError(errorCode);
        } else if (baseCommand(commandSent).equals(baseCommand(CommandCodec.buildWllCommand(false, false)))) {

            authCallback.onError(errorCode);
        } else {
            AppLogger.log("Error received but no valid command was matched to throw error");
        }
    }

    /**
     * Replaces an encoded user id field in a log entry with its numeric value
     */
    private String decodeLogEntry(String logData) {

        AppLogger.log("updateUserIdInLogIfNeeded - " + logData);

        // The user id field lies between the 5th and 6th commas. For "a,b,c,d,e,XXXXX,g", index2
        // points at the first X and index1 at the comma after the last X.
        int index1 = indexOfNth(logData, ",", 6);
        int index2 = indexOfNth(logData, ",", 5) + 1;

        // Skips a log with fewer than six commas: index1 is then -1, or both are missing. Also
        // skips an empty field, where index2 == index1. So when decoding runs, the field has at
        // least one byte and userIdByte[0] exists.
        if (index2 >= index1) {
            // Skip processing
            return logData;
        }

        try {
            String userId = logData.substring(index2, index1);
            byte[] userIdByte = userId.getBytes("UTF-8");
            AppLogger.log(Arrays.toString(userIdByte));

            // Only a field of exactly 5 UTF-8 bytes whose first byte matches the marker is
            // rewritten. Any other field, including a multi-byte character, is returned unchanged.
            if (userIdByte[0] == CommandCodec.offsetByte((byte) 0x21) && userIdByte.length == 5) {
                byte b5 = decodeLogByte(userIdByte[4]);
                byte b4 = decodeLogByte(userIdByte[3]);
                byte b3 = decodeLogByte(userIdByte[2]);
                byte b2 = decodeLogByte(userIdByte[1]);
                // The four trailing bytes are base-75 digits, most significant first. For example,
                // digit values 1, 2, 3, 4 give 1*421875 + 2*5625 + 3*75 + 4 = 433354, which
                // replaces the original field text.
                int retVal = b2 * (int) Math.pow(75, 3) + b3 * (int) Math.pow(75, 2) + b4 * (int) Math.pow(75, 1) + b5 * (int) Math.pow(75, 0);
                return logData.substring(0, index2) + retVal + logData.substring(index1);
            }

        } catch (UnsupportedEncodingException ignored) {

        }
        AppLogger.log("Returning - " + logData);

        return logData;
    }

    /**
     * Util to join a set of strings with pipe as separator
     */
    private String joinLogs(ArrayList<String> logs) {
        String retVal = "";

        for (int i = 0; i < logs.size(); i++) {
            retVal = TextUtils.join("|", logs);
        }

        return retVal;
    }

    /**
     * Sends the next queued command; encrypted commands first request a command token
     * unless the token was just received
     */
    private void sendNextCommand(final boolean previousSuccessful) {

        // With no pending request there is nothing to send, so the connection is closed and all
        // state reset.
        if (pendingRequest == null) {
            cleanup();
            return;
        }

        // The key is re-derived from the pending request on every send. Token requests and command
        // encryption both use this user's key.
        setLockKey(pendingRequest.getUserCode());

        final Pair<String, Boolean> currentCommand = commandQueue.peek();

        // Execute the write commands
        if (currentCommand != null) {
            // From here until a response is handled, enqueueCommand rejects new commands as busy.
            connectionState = ConnectionState.RESPONSE_WAITING;

            // Compares against the last command actually sent, so a resend after a token error
            // counts as a retry of the same command.
            if (lastCommand != null && (lastCommand.first.equals(currentCommand.first))) {
                sameCommandRetries++;
            } else {
                sameCommandRetries = 0;
            }

            // Immediate commands are taken off the queue and sent without a command token. Every
            // other command needs a fresh token first.
            if (currentCommand.second) {
                commandQueue.remove();

                // No GCT, direct commands must need immediate execution
                sendCommandData(currentCommand.first, true);
            } else if (previousSuccessful) {
                commandQueue.remove();

                // Prepare for upcoming DFU
                if (baseCommand(currentCommand.first).equals(baseCommand(CommandCodec.getDfuPrefix()))) {
                    // Marks DFU as running before the command goes out, so the disconnect that
                    // follows makes the manager rescan rather than retry or report an error.
                    dfuState = DfuState.PROCESSING;
                }

                // Prepare for upcoming provisioning process
                if (baseCommand(currentCommand.first).equals(baseCommand(CommandCodec.getSprPrefix()))) {
                    // The device-ready callback uses this flag to report provisioning success on
                    // the next connection, instead of sending commands.
                    provisioningInProgress = true;
                }

                // Execute a general command normally
                sendCommandData(currentCommand.first, false);
            } else {
                // In case this is encrypted and not sent with previousSuccessful flag set
                sendAuthRequest();
            }
        }
    }

    private void getDeviceRevisionRaw(final LockEndpoint endpoint, boolean override) {
        AppLogger.log("getDeviceRevision used, unencrypted : " + override);

        enqueueCommand(endpoint, CommandCodec.getGdrPrefix(), override);
    }

    /**
     * Returns the singleton instance of device lock manager
     */
    public static LockBleManager getInstance(Context context) {
        // Only the first caller's context is used. Later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new LockBleManager(context);
        }
        return instance;
    }

    /**
     * Requests logs in batches
     */
    private void requestLogsBatch() {
        // Requests one batch as an inclusive range capped at the last index. With start 0, end 12
        // and size 5, the batches are 0-4, 5-9 and 10-12.
        int startIndex = logCurrentIndex;
        int endIndex = logCurrentIndex + logBatchSize - 1;

        if (endIndex > logEndIndex) {
            endIndex = logEndIndex;
        }

        enqueueCommand(pendingRequest, CommandCodec.buildGlrCommand(startIndex, endIndex), false);
    }

    private void advanceLogs(){


        if (newProtocol) {
            // The step of 5 must match logBatchSize, or ranges would overlap or skip logs.
            logCurrentIndex = logCurrentIndex + 5;
        } else {
            logCurrentIndex++;
        }

        // logEndIndex is inclusive. The callback fires only after the log at that index has been
        // fetched, with all logs joined by '|'.
        if (logCurrentIndex > logEndIndex) {
            setConnected();

            // Return the resolved string data here
            getLogsCallback.onResult(joinLogs(logs));
        } else {

            if (newProtocol) {
                requestLogsBatch();
            } else {
                requestNextLog();
            }
        }

    }

    /**
     * - Util used for fetching nth index of a particular substring
     *
     * @param data      Input data
     * @param pattern   Pattern to find
     * @param lastIndex The nth occurrence to fetch
     */
    private int indexOfNth(String data, String pattern, int lastIndex) {

        // Returns the index of the nth occurrence, or -1 if there are fewer. For lastIndex 0 or 1
        // it returns the first occurrence.
        int from = data.indexOf(pattern);
        int i = lastIndex;
        while (--i > 0 && from != -1) {
            from = data.indexOf(pattern, from + 1);
        }
        return from;
    }

    /**
     * Triggers the process of DFU, device not yet in FOTA mode
     *
     * @param device : Device on which the DFU needs to happen
     */
    private void startDfu(BluetoothDevice device) {

        AppLogger.log("Starting DFU process ...");
        DfuServiceListenerHelper.registerProgressListener(context, this);
        AppLogger.log("Registering callbacks for DFU process ...");

        String deviceName = device.getName();
        String deviceAddress = device.getAddress();

        DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }

        if (bootloaderFilePath != null) {
            File file = new File(bootloaderFilePath);
            if (file.exists()) {
                AppLogger.log("Bootloader file present, size : " + file.length());
            }
        }

        if (appFilePath != null) {
            File file = new File(appFilePath);
            if (file.exists()) {
                AppLogger.log("App file present, size : " + file.length());
            }
        }

        AppLogger.log("isBootloaderUpdateNeeded : " + bootloaderUpdateNeeded);
        AppLogger.log("isFirmwareUpdateNeeded : " + firmwareUpdateNeeded);

        // The bootloader is updated before the application firmware
        if (bootloaderUpdateNeeded) {
            AppLogger.log("Doing Bootloader update onto : " + device.getAddress() + " - " + device.getName() + " - Path : " + bootloaderFilePath);

            // With both paths set, only the bootloader is sent here. The firmware goes in a later
            // call once onDfuStepFinished has cleared the bootloader flag.
            starter.setZip(bootloaderFilePath);
        } else if (firmwareUpdateNeeded) {
            AppLogger.log("Doing Firmware update onto : " + device.getAddress() + " - " + device.getName() + " - Path : " + appFilePath);

            starter.setZip(appFilePath);
        }

        dfuController = starter.start(context, DFUService.class);
    }

    private void onDfuStepFinished() {

        // The bootloader flag is cleared first because startDfu always sends the bootloader before
        // the firmware.
        if (bootloaderUpdateNeeded) {
            bootloaderUpdateNeeded = false;
        } else if (firmwareUpdateNeeded) {
            firmwareUpdateNeeded = false;
        }

        if (firmwareUpdateNeeded) {

            // Go ahead with the firmware update here now
            AppLogger.log("Proceeding to step 2");
            // Stays PROCESSING so the disconnect handler rescans. The device-ready callback then
            // starts the second part.
            dfuState = DfuState.PROCESSING;

            AppLogger.log("Scanning must have started again on disconnect, to enter DFU mode again");

        } else {

            // DFU finished
            AppLogger.log("DFU Finished");
            dfuState = DfuState.FINISHED;

        }
    }

    /**
     * Enqueues a command to be executed, start off the execution immediately
     */
    private void enqueueCommand(final LockEndpoint endpoint, final String command, final Boolean isImmediateExecution) {

        AppLogger.log("Queueing command : " + baseCommand(command));

        // Only one exchange may be in flight. A busy request is reported through its callback and
        // is not queued.
        if (connectionState == ConnectionState.RESPONSE_WAITING) {
            // Throwing error here, as another request is pending execution
            dispatchError(command, LockError2.LOCK_BUSY_PROCESSING);
        }  else if (connectionState == ConnectionState.DISCONNECTED) {
            // The request is queued before connecting. It is sent from the device-ready callback
            // once the connection is up.
            pendingRequest = new LockEndpoint(endpoint);

            commandQueue.add(new Pair<>(command, isImmediateExecution));

            // Connect to the lock if it has been discovered, the command runs once it is ready
            LockScanResult foundLock = getScanner().getDeviceByName(endpoint.getDeviceId());

            // Only a lock already found by the scanner can be connected to. Otherwise the command
            // fails at once and leaves the queue.
            if (foundLock != null) {
                connect(foundLock, false);
            } else {
                // Throwing error here as device not found now
                commandQueue.remove(new Pair<>(command, isImmediateExecution));
                dispatchError(command, LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            }


        } else if (connectionState == ConnectionState.CONNECTED) {
            // Already connected, so the command starts right away without connecting.
            pendingRequest = new LockEndpoint(endpoint);

            commandQueue.add(new Pair<>(command, isImmediateExecution));

            // No scanning, directly trigger next command!!
            sendNextCommand(false);

        }
    }

    /**
     * Composes a valid lock command and send it to the lock device
     *
     * @param command: Plain outgoing command data
     * @param isWhitelisted: Whether to handle it as a whitelisted command or not
     */
    private void sendCommandData(final String command, boolean isWhitelisted) {

        lastCommand = new Pair<>(command, isWhitelisted);
        lastSentCommand = new Pair<>(command, isWhitelisted);

        // Internal check for whitelisted commands
        byte[] commandData;
        if (isWhitelisted) {
            commandData = CommandCodec.encodeWhitelistCommand(command);
        } else {
            commandData = CommandCodec.encryptAndSlipEncodeWithPrefix(command, commandToken, lockKey);
        }

        // Transfer the data to the target device
        sendInChunks(commandData);
    }

    public void setDfuListener(app.lock.DfuProgressListener dfuListener){
        AppLogger.log("Setting DFU Callbacks");
        this.dfuListener = dfuListener;
    }

    /**
     * Sets up the key as lockKey
     */
    public void setLockKey(String key) {
        // Persist shared key for communication
        if (key == null || key.trim().equals("")) {
            AppLogger.log("Set the key of NORMAL LOCK as DEFAULT");

            // A null, empty or blank key falls back to the default key from BleConfig.
            lockKey = BleConfig.key;
        } else {
            int paddingNeeded = 16;
            // Rounds the key length up to a multiple of 16 and pads with zeros. Lengths 1 and 16
            // give 16; lengths 17 and 20 give 32.
            int paddedLength = ((key.length() - 1) / paddingNeeded + 1) * paddingNeeded;
            lockKey = new byte[paddedLength];

            for (int i = 0; i < key.length(); i++) {
                // Each char keeps only its low 8 bits, so non-ASCII characters do not map
                // one-to-one.
                lockKey[i] = (byte) (key.charAt(i));
            }

            for (int i = key.length(); i < paddedLength; i++) {
                lockKey[i] = 0x0;
            }

            AppLogger.log("Set the key of NORMAL LOCK, length : " + lockKey.length);
        }
    }

    /**
     * Calls the required function to set the current time on the lock
     * @param callback : Callback to be executed when time is synced or error shown
     * @param epochSeconds : Time to be set on the lock
     */
    public void setLockTime(final LockEndpoint endpoint, long epochSeconds, final SetTimeCallback callback) {

        timeCallback = callback;

        enqueueCommand(endpoint, CommandCodec.buildStCommand(epochSeconds), false);
    }

    /**
     * Opens the lock for the given user
     */
    public void unlock(final LockEndpoint endpoint, int userId, final UnlockCallback callback) {

        unlockCallback = callback;
        enqueueCommand(endpoint, CommandCodec.buildLoCommand(endpoint.getAccessCode(), userId), false);
    }

    /**
     * Handles setting a code/add key onto the device
     * @param endpoint : Object containing details of lock device, where key is to be set
     * @param code : keycode to be set
     * @param keyType : Key type; for type 2 the validity times are sent as 0
     * @param validFrom : Start of validity
     * @param validTill : End of validity
     * @param isPrivileged : Valid values[true, false]
     * @param featuresBitmap : Features bitmap to set for keys
     * @param featuresBitmap1 : Features bitmap to set for keys
     * @param accessGroup : Access Group for the keycode
     * @param callback : Callback, to execute on success and failure
     */
    public void addKey(final LockEndpoint endpoint, final String code, int keyType, Long validFrom, Long validTill, boolean isPrivileged, int featuresBitmap, int featuresBitmap1, int accessGroup, final CreateCallback callback) {

        addKeyCallback = callback;

        AppLogger.log("Adding new key");

        // Before the first connect, the version comes from the scan result
        LockScanResult foundLock = getScanner().getDeviceByName(endpoint.getDeviceId());
        if (firmwareVersion < 0 && foundLock != null) {
            firmwareVersion = foundLock.getFirmwareVersion();
        }

        // Older firmware doesn't support adding keys
        if (firmwareVersion < 10) {
            callback.onError(LockError2.LOCK_FW_VERSION_NOT_SUITABLE);

            return;
        }

        Long fromTime = validFrom;
        Long toTime = validTill;

        if (keyType == 2) {
            fromTime = (long) 0;
            toTime = (long) 0;
        }

        // Firmware 14 and above takes the extended form with feature bitmaps and access group.
        // Older firmware gets the basic form, which carries none of them.
        if (firmwareVersion < 14) {
            enqueueCommand(endpoint, CommandCodec.buildBasicCommand(code, keyType, fromTime, toTime, isPrivileged), false);
        } else {
            enqueueCommand(endpoint, CommandCodec.buildExtendedCommand(code, keyType, fromTime, toTime, isPrivileged, featuresBitmap, featuresBitmap1, accessGroup), false);
        }

    }

    /**
     * Disconnects if needed and resets the LockBleManager state to its initial state
     */
    public void cleanup() {
        AppLogger.log("Cleaning up LockManagerInternal");

        // Clean up the queue, and send a disconnect
        if (connectionState != ConnectionState.DISCONNECTED) {
            disconnectDevice();
        } else {
            AppLogger.log("Device is already disconnected");
        }
        initialize(context);
    }

    /**
     * Clears all the logs on the lock cylinder
     * @param callback : LogCallback, called on success or error
     */
    public void clearAllLogs(final LockEndpoint endpoint, final LogCallback callback) {
        clearAllLogsCallback = callback;

        enqueueCommand(endpoint, CommandCodec.getClPrefix(), false);
    }

    /**
     * Clear the logs on the lock cylinder
     * @param index : Index till which logs to clear
     * @param callback : Callback executed on success/failure
     */
    public void clearLogs(final LockEndpoint endpoint, int index, final RecordCallback callback) {
        // Not in whitelisted commands
        AppLogger.log("Clearing logs till index " + index + " now");

        clearLogsCallback = callback;

        enqueueCommand(endpoint, CommandCodec.buildClrCommand(index), false);
    }

    /**
     * Connects to a lock device based on the name
     *
     * @param lockDevice to connect to
     */
    public void connect(LockScanResult lockDevice, boolean autoConnect) {
        if (lockDevice == null) {
            cleanup();
            return;
        }

        // Avoid repetitive calls if device not available
        if (getScanner().getDeviceByName(lockDevice.getName()) == null) {
            // Returns without a callback if the scanner no longer knows the device. A pending
            // retry then just ends.
            return;
        }
        this.lockDevice = lockDevice;

        AppLogger.log("Connecting to - " + lockDevice.getAddress() + " - " + lockDevice.getName());
        getScanner().stopScanning();
        // Set up the values from this device
        lockType = lockDevice.getLockType();
        hardwareVersion = lockDevice.getHardwareVersion();
        firmwareVersion = lockDevice.getFirmwareVersion();

        // Version 10 and above fetches logs in batches of 5; older firmware fetches them one at a
        // time.
        if (firmwareVersion >= 10) {
            // New FW versions
            newProtocol = true;
        } else {
            // Old protocol
            newProtocol = false;
        }

        AppLogger.log("lockType : " + lockType + " hardwareVersion : " + hardwareVersion + " firmwareVersion : " + firmwareVersion);

        if (autoConnect) {
            connect(lockDevice.getDevice())
                    .useAutoConnect(false)
                    .retry(0, 100)
                    .timeout(10000L)
                    .enqueue();
        } else {
            connect(lockDevice.getDevice())
                    .useAutoConnect(false)
                    .retry(0, 100)
                    .timeout(10000L)
                    .enqueue();
        }
    }

    /**
     * Deletes a keycode on the lock
     *
     * @param key : Keycode that needs to be deleted
     * @param callback : Callback, on success or error happening
     */
    public void deleteKey(final LockEndpoint endpoint, final String key, final PasscodeCallback callback) {
        AppLogger.log("Deleting keycode now");

        deleteKeyCallback = callback;

        // Not in whitelisted commands
        enqueueCommand(endpoint, CommandCodec.buildDlkCommand(key), false);
    }

    /**
     * Executes the disconnect sequence of the lock manager
     */
    public void disconnectDevice() {
        AppLogger.log("Disconnecting from device");

        disconnect().enqueue();
    }

    /**
     * Fetches the device revision
     */
    public void getDeviceRevision(final LockEndpoint endpoint, final FirmwareCallback callback) {
        revisionCallback = callback;

        AppLogger.log("getDeviceRevisionCommon used");
        getDeviceRevisionRaw(endpoint, false);
    }

    /**
     * Fetches logs from startIndex up to numLogs, in batches on newer firmware and one at a
     * time otherwise
     *
     * @param startIndex : Index of the first log to fetch
     * @param numLogs    : Index of the last log to fetch
     * @param callback : Callback to be executed on success and failure
     */
    public void getLogs(final LockEndpoint endpoint, int startIndex, int numLogs, final StringCallback callback) {
        getLogsCallback = callback;
        pendingRequest = new LockEndpoint(endpoint);

        AppLogger.log("getLogs received");

        // Save the start, end and current indexes of log fetching operation
        logCurrentIndex = startIndex;
        logStartIndex = startIndex;
        logEndIndex = numLogs;

        logs = new ArrayList<>();

        if (newProtocol) {
            requestLogsBatch();
        } else {
            requestNextLog();
        }
    }

    /**
     * Fetches the number of logs
     */
    public void getLogsCount(final LockEndpoint endpoint, final PowerCallback callback) {
        logCountCallback = callback;

        AppLogger.log("getLogsCount received");

        enqueueCommand(endpoint, CommandCodec.getGlcPrefix(), false);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        // The device disconnects when a DFU step ends

        AppLogger.log("DFU : onDeviceDisconnected");

        // Each part ends with the device disconnecting. This counts as that part being finished.
        onDfuStepFinished();
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        // Handle the DFU aborted log message
        AppLogger.log("DFU : onDfuAborted");

        // Fail the process
        dfuState = DfuState.NOT_STARTED;

        if (dfuListener != null) {
            dfuListener.onDfuError(SequenceCounter.counter, "onDfuAborted occured");
        }
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        AppLogger.log("DFU : onDfuProcessStarted");

        if (dfuListener != null) {
            dfuListener.onDfuStarted();
        }
    }


    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        // Attempt DFU again after sleeping 5 seconds

        AppLogger.log("DFU : onError : " + error + " - " + errorType + " - " + message);

        // This error pair is read as a sign that the bootloader step is already done. The running
        // service is aborted, and DFU restarts after 5 seconds with the same device.
        if (error == 1029 && errorType == 3) {
            // Used to detect that bootloader was typically present

            if (dfuState != DfuState.FINISHED) {
                // DFU yet to finish completely
                AppLogger.log("Bootloader update already done. Now going to try firmware");

                // Disconnect from already running DFU service
                dfuController.abort();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDfu(device);
                    }
                }, 5000L);
            }
        }
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        AppLogger.log("DFU : onProgressChanged : " + percent);

        if (dfuListener != null) {
            // dfuStep holds the number of parts. With two parts, progress reports part 1 of 2
            // while the bootloader flag is still set, then part 2 of 2.
            if (dfuStep == 2) {
                if (bootloaderUpdateNeeded) {
                    // Boot loader update
                    dfuListener.onDfuProgress(1, 2, percent);
                } else {
                    dfuListener.onDfuProgress(2, 2, percent);
                }
            } else if (dfuStep == 1) {
                dfuListener.onDfuProgress(1, 1, percent);
            }
        }
    }

    /**
     * Fetches the time on the lock
     *
     * @param callback : LockTimeCallback, to execute on success and failure
     */
    public void getLockTime(final LockEndpoint endpoint, final LockTimeCallback callback) {
        lockTimeCallback = callback;

        enqueueCommand(endpoint, CommandCodec.getGtPrefix(), false);
    }

    /**
     * @param appContext : Valid application context
     */
    void initialize(Context appContext) {

        // Default key setting
        lockKey = BleConfig.key;

        provisionUser = "";
        provisionPin = "";
        provisionCode = "";
        provisionSecret = "";

        // Set the number of logs to fetch in a batch
        logBatchSize = 5;

        // 0 makes the first indication after initialize reset the decoder.
        lastIndicationTime = 0L;

        // For scheduling runnables
        handler = new Handler(appContext.getMainLooper());

        // Initializing context for further accessing
        context = appContext;

        // Setup the initial status fields
        dfuState = DfuState.NOT_STARTED;

        // Setup the callback fields
        clearAllLogsCallback = null;
        unlockCallback = null;
        lockCallback = null;
        addKeyCallback = null;
        logCountCallback = null;
        lockTimeCallback = null;
        deviceIdCallback = null;
        revisionCallback = null;
        stringCallback = null;
        getLogsCallback = null;
        timeCallback = null;
        commandCallback = null;
        nameCallback = null;
        provisioningCallback = null;
        resultCallback = null;
        clearLogsCallback = null;
        deleteKeyCallback = null;
        authCallback = null;
        statusListener = null;
        progressListener = null;

        // Command queue initialization
        commandQueue = new LinkedList<>();
        lastCommand = null;
        lastSentCommand = null;
        pendingRequest = null;

        // Connection state of the lock
        connectionState = ConnectionState.DISCONNECTED;
        scanState = ScanState.NOT_SCANNING;

        // Lock device metadata
        lockType = null;
        // -1 marks versions as unknown until connect copies them from the scan result.
        hardwareVersion = -1;
        firmwareVersion = -1;
        retryCount = 0;

        // Not reset here: dfuListener, provisioning, provisioningInProgress, newProtocol,
        // commandToken and sameCommandRetries. Runnables already posted on the previous handler
        // still run.
        lockDevice = null;
    }

    /**
     * Handler to execute DFU, can be used for one or multiple and sequential DFUs
     */
    public void startFirmwareUpdate(final LockEndpoint endpoint, String bootloaderPath, String appPath) {

        // dfuStep ends up as the number of parts, 1 or 2, and onProgressChanged uses it to label
        // progress.
        dfuStep = 0;

        // Preprocess the firmware update request
        appFilePath = appPath;
        bootloaderFilePath = bootloaderPath;

        // Check what needs updating
        boolean isFirmwareUpdateNeeded = appPath != null;
        boolean isBootloaderUpdateNeeded = bootloaderPath != null;

        if (!isFirmwareUpdateNeeded && !isBootloaderUpdateNeeded) {
            if (dfuListener != null) {
                dfuListener.onDfuError(SequenceCounter.initialValue, "Matching firmware not found");
            }

            // A null path means that part is not updated. With neither path set, no DFU command is
            // sent.
            dfuState = DfuState.NOT_STARTED;
        } else {

            // Each flag is cleared once its update step finishes
            firmwareUpdateNeeded = isFirmwareUpdateNeeded;
            bootloaderUpdateNeeded = isBootloaderUpdateNeeded;

            if (isBootloaderUpdateNeeded) {
                dfuStep = dfuStep + 1;
            }

            if (isFirmwareUpdateNeeded) {
                dfuStep = dfuStep + 1;
            }

            AppLogger.log("Firmware Update : " + firmwareUpdateNeeded + " Bootloader Update : " + bootloaderUpdateNeeded);

            enqueueCommand(endpoint, CommandCodec.getDfuPrefix(), false);
        }

    }

    /**
     * Locks the lock for the given user
     * @param userId : The user locking it
     * @param callback : Callback to execute after success and failure
     */
    public void lock(final LockEndpoint endpoint, int userId, final LockCommandCallback callback) {
        lockCallback = callback;

        enqueueCommand(endpoint, CommandCodec.buildLcCommand(endpoint.getAccessCode(), userId), false);
    }

    /**
     * Processes and orchestrates the actions to be executed on response is received
     */
    void handleResponse(no.nordicsemi.android.ble.data.Data responseData) {

        String response;
        boolean isSuccessful = false;
        // A response can arrive split over several indications. This returns false until a whole
        // frame has been collected, and nothing is handled until then.
        boolean responseReceived = CommandCodec.slipDecodeFrame(responseData.getValue());

        if (responseReceived) {
            response = CommandCodec.getDecodedString(lockKey, lastSentCommand.second);

            // The first character is the status: '0' means success. Failures start with "1,"
            // followed by a numeric code.
            isSuccessful = response.charAt(0) == '0';
        } else {
            AppLogger.log("Decoding not done, waiting for next command");

            return;
        }

        AppLogger.log("Success : " + isSuccessful);
        AppLogger.log("lastDataSent : " + baseCommand(lastSentCommand.first));

        String lastDataSent = lastSentCommand.first;

        if (isSuccessful) {

            // On success, clear status
            if (statusListener != null) {
                statusListener.onStatus("NONE");
            }

            if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGctPrefix()))) {

                byte[] receivedResponse = CommandCodec.decryptBuffer(lockKey);

                // With 4 bytes or fewer there would be no token bytes left after trimming. The
                // queued command then stays unsent and no callback fires.
                if (receivedResponse.length > 4) {

                    byte[] commandToken = new byte[receivedResponse.length - 4];

                    // Drops two leading and two trailing bytes of the decrypted reply. For
                    // example, a 10-byte reply gives a 6-byte token from bytes 2..7.
                    for (int i = 2; i < (receivedResponse.length - 2); i++) {
                        commandToken[i - 2] = receivedResponse[i];
                    }

                    this.commandToken = commandToken;
                    AppLogger.log("Command Token set, length : " + this.commandToken.length);

                    // Next command will be immediately sent!
                    sendNextCommand(true);

                    return;

                } else {
                    AppLogger.log("GCT response is smaller than minimum needed. Skipping");
                }
            } else {
                // Setup the device back to connected state
                setConnected();

                // State was set back to CONNECTED just before this, because enqueueCommand rejects
                // new commands while RESPONSE_WAITING. That lets each provisioning step queue the
                // next one from here. The chain is B(user) -> C(pin) -> D(code) -> E(secret) ->
                // STZ -> SPR, and each step runs only after the previous one succeeds.
                if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildPbnCommand("")))) {
                    if (provisioning) {
                        enqueueCommand(pendingRequest, CommandCodec.buildPmpCommand(provisionPin), false);
                    }

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildPmpCommand("")))) {
                    // Outside provisioning, C and D are standalone commands answered through
                    // commandCallback and nameCallback.
                    if (provisioning) {
                        enqueueCommand(pendingRequest, CommandCodec.buildPskCommand(provisionCode), false);
                    } else {

                        commandCallback.onSuccess();
                    }

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildPskCommand("")))) {

                    if (provisioning) {
                        enqueueCommand(pendingRequest, CommandCodec.buildPlkCommand(provisionSecret), false);

                    } else {

                        nameCallback.onSuccess();
                    }

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildPlkCommand("")))) {
                    if (provisioning) {
                        enqueueCommand(pendingRequest, CommandCodec.buildStzCommand(), false);
                    }

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildStzCommand()))) {
                    if (provisioning) {
                        enqueueCommand(pendingRequest, CommandCodec.getSprPrefix(), false);
                    }

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getSprPrefix()))) {
                    provisioningCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGtPrefix()))) {

                    // substring(2) drops the status digit and its separator, e.g. "0,12345" gives
                    // 12345.
                    long lockTime = Long.parseLong(response.substring(2));
                    lockTimeCallback.onTimeReceived(lockTime);

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildStCommand(0L)))) {

                    timeCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getClPrefix()))) {

                    clearAllLogsCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildClrCommand(0)))) {

                    clearLogsCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildDlkCommand("123")))) {

                    deleteKeyCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildLoCommand("", 0)))) {

                    unlockCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildLcCommand("", 0)))) {

                    lockCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGlcPrefix()))) {

                    final int logCount = Integer.parseInt(response.substring(2));
                    AppLogger.log("NoOfLogs : " + logCount);

                    logCountCallback.onCount(logCount);

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildGlCommand(0)))) {

                    String resolvedData = response.substring(2);
                    resolvedData = decodeLogEntry(resolvedData);

                    logs.add(resolvedData);

                    // Each single-log reply moves the cursor on, which either requests the next
                    // log or reports all collected logs.
                    advanceLogs();


                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildGlrCommand(0, 1)))) {

                    // Fetch range of logs, dropping the trailing separator
                    String retVal = response.substring(2, response.length() - 1);

                    // Split logs on the pipe separator
                    String[] fetchedLogs = retVal.split("\\|");
                    AppLogger.log("SPLIT_LOGS : " + Arrays.toString(fetchedLogs));

                    // Decode the logs here!
                    for (int i = 0; i < fetchedLogs.length; i++) {

                        // The reply text was already trimmed of its first two characters and its
                        // last one, e.g. "0,a|b|" becomes "a|b". Empty pieces left by the split
                        // are not added to the logs.
                        if (fetchedLogs[i].equals("")) {
                            continue;
                        }

                        fetchedLogs[i] = decodeLogEntry(fetchedLogs[i]);

                        logs.add(fetchedLogs[i]);
                    }

                    advanceLogs();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGbpPrefix()))) {

                    deviceIdCallback.onIntResult(Integer.parseInt(response.substring(2)));

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGdrPrefix()))) {

                    revisionCallback.onVersion(response.substring(2));

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGbrPrefix()))) {

                    stringCallback.onResult(response.substring(2));

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildBasicCommand("", 0, 0L, 0L, false)))) {

                    addKeyCallback.onSuccess();

                } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.buildWllCommand(false, false)))) {

                    authCallback.onSuccess();

                } else {

                    AppLogger.log("Unhandled response : " + response.substring(2));

                }
            }
        } else {
            // If the response has failed, stop the execution now itself

            AppLogger.log("Command execution error : Response received as - " + response);

            // Set error variables
            LockError2 errorCode = LockError2.ERROR_CODE_UNDEFINED;

            if (response.startsWith("1,")) {

                try {
                    int errorInt = Integer.parseInt(response.substring(response.indexOf(",") + 1));

                    // A token mismatch means the command token was stale. The same command is
                    // re-queued, and enqueueCommand re-runs the token request before sending it.
                    if (errorInt == LockError2.ERROR_CODE_COMMAND_TOKEN_MISMATCH_OLD.getCode() || errorInt == LockError2.ERROR_CODE_COMMAND_TOKEN_MISMATCH.getCode()) {
                        AppLogger.log("Resending command because GCT error");

                        // sameCommandRetries counts consecutive sends of the identical command
                        // text, so at most 5 resends follow a token error before the error is
                        // reported.
                        if (sameCommandRetries < 5) {

                            setConnected();
                            enqueueCommand(pendingRequest, lastCommand.first, lastCommand.second);

                            return;
                        } else {

                            // Retries exhausted
                            errorCode = LockError2.LOCK_GCT_ERROR_MAX_RETRY_REACHED;
                        }
                    } else {

                        AppLogger.log("Trying to initialize error object using code received : " + errorInt);
                        errorCode = LockError2.fromCode(errorInt);
                    }

                } catch (NumberFormatException ignored) {
                    errorCode = LockError2.ERROR_CODE_UNDEFINED;
                }

            } else if (baseCommand(lastDataSent).equals(baseCommand(CommandCodec.getGdrPrefix()))) {
                setConnected();

                getDeviceRevisionRaw(pendingRequest, true);
                return;

            }

            if (lastCommand != null) {

                // Update the status listener, for a particular failed command
                if (statusListener != null) {
                    statusListener.onStatus(errorCode.getDescription());
                }

                dispatchError(lastCommand.first, errorCode);
            } else {
                if (statusListener != null) {
                    statusListener.onStatus("UNKNOWN Error");
                }

                AppLogger.log("Error came before sending any command itself. Exiting");
            }
        }
    }

    /**
     * Flows the necessary steps for provisioning the lock with initial configurations
     * @param user : User value sent in the first provisioning command
     * @param pin : Value sent in the second provisioning command
     * @param stToken : Value sent in the third provisioning command
     * @param secretToken : Secret token to set for communication
     * @param callback : Callback executed after successful or failed provisioning
     */
    public void provision(final LockEndpoint endpoint, String user, String pin, String stToken, String secretToken, final LockResultCallback callback) {
        provisioningCallback = callback;

        AppLogger.log("Provisioning the device now");

        provisioning = true;

        provisionUser = user;
        provisionPin = pin;
        provisionCode = stToken;
        provisionSecret = secretToken;

        // Enqueue the first command for provisioning the Lock
        enqueueCommand(endpoint, CommandCodec.buildPbnCommand(user), false);
    }

    /**
     * Offset the encoded byte
     */
    static byte decodeLogByte(byte value) {
        return (byte) (value - 0x2e);
    }

    /**
     * Set variables to ensure execution of the new commands
     */
    private void setConnected() {
        connectionState = ConnectionState.CONNECTED;
    }

    /**
     * Sends the request to fetch the next log to the lock device
     */
    private void requestNextLog() {
        enqueueCommand(pendingRequest, CommandCodec.buildGlCommand(logCurrentIndex), false);
    }

    /**
     * Singleton Getters
     */
    CompositeLockManagerInternal getScanner() {
        return CompositeLockManagerInternal.getInstance();
    }

    @Override
    protected no.nordicsemi.android.ble.BleManager.BleManagerGattCallback getGattCallback() {
        return new LockGattCallback();
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        AppLogger.log("DFU : onDeviceConnected");
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        AppLogger.log("DFU : onDeviceConnecting");
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        AppLogger.log("DFU : onDeviceDisconnecting");
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        AppLogger.log("DFU : onDfuCompleted");
    }


    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        AppLogger.log("DFU : onDfuProcessStarting");
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        AppLogger.log("DFU : onEnablingDfuMode");
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        AppLogger.log("DFU : onFirmwareValidating");
    }

    /**
     * Manages the service and support its methods
     */
    private class LockGattCallback extends no.nordicsemi.android.ble.BleManager.BleManagerGattCallback {
        @Override
        protected void initialize() {
            // Enable indications here
            LockBleManager.this.setIndicationCallback(notifyCharacteristic).with(new no.nordicsemi.android.ble.callback.DataReceivedCallback() {
                @Override
                public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {

                    // Reset the decoder if no indication came for more than 10 seconds
                    if ((System.currentTimeMillis() - lastIndicationTime) > 10 * 1000) {
                        // After more than 10 seconds of silence, any half-collected frame is
                        // dropped so it cannot merge with a new reply. Because lastIndicationTime
                        // starts at 0, the first indication always resets.
                        CommandCodec.resetReady();
                    }

                    lastIndicationTime = System.currentTimeMillis();
                    AppLogger.log("Indication received on char2");
                    handleResponse(data);
                }
            });
            LockBleManager.this.enableIndications(notifyCharacteristic).enqueue();

        }

        @Override
        protected void onServicesInvalidated() {
            // Called when the services get invalidated; drop the cached characteristics
            AppLogger.log("onServicesInvalidated GATT");
            // With these null, sendInChunks drops writes until services are discovered again.
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }

        @Override
        public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // This method is called after services are discovered.
            // Here we should check if our device instance has all the required services needed.

            AppLogger.log("Checking if required services are supported");
            List<BluetoothGattService> supportedServices = gatt.getServices();

            AppLogger.log("Listing the services present : ");
            for (int i = 0; i < supportedServices.size(); i++) {
                BluetoothGattService service = supportedServices.get(i);
                AppLogger.log("Service " + i + ": " + service.getUuid());
            }

            final BluetoothGattService lockService = gatt.getService(ServiceUuids.lockServiceUuid);
            final BluetoothGattService dfuService = gatt.getService(ServiceUuids.dfuServiceUuid);

            if (lockService != null) {

                writeCharacteristic = lockService.getCharacteristic(BleConfig.writeCharacteristicUuid);
                notifyCharacteristic = lockService.getCharacteristic(BleConfig.notifyCharacteristicUuid);

                // Validate the write property
                boolean writeRequest = false;

                if (writeCharacteristic != null) {
                    final int rxProperties = writeCharacteristic.getProperties();
                    writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                } else {
                    AppLogger.log("Write request not supported on CHAR1");
                }

                // The lock service is usable only if both characteristics exist and the write one
                // supports write requests.
                return writeCharacteristic != null && notifyCharacteristic != null && writeRequest;
            } else if (dfuService != null) {

                AppLogger.log("DFU Service found");
                // A device offering only the DFU service is still accepted, so update-mode devices
                // can connect.
                return true;

            } else {

                AppLogger.log("Required service not present");
                return false;
            }
        }
    }

    enum DfuState {
        NOT_STARTED,
        PROCESSING,
        FINISHED,
    }

    enum ScanState {
        SCANNING,
        NOT_SCANNING
    }

    enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        RESPONSE_WAITING
    }
}
