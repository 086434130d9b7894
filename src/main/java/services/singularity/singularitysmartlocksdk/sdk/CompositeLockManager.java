package services.singularity.singularitysmartlocksdk.sdk;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.List;

import lockmanager.CompositeLockManagerInternal;

import accessmodel.AccessItem;

import app.lock.CredentialType;
import app.lock.KeyInfo;
import app.lock.LockAction;
import app.lock.DfuProgressListener;
import app.lock.LockEndpoint;

import lockcallbacks.ActionCallback;
import lockcallbacks.CardCallback;
import lockcallbacks.ConfigCallback;
import lockcallbacks.AccessCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.TimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.RecordCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.UnlockFlowCallback;
import lockcallbacks.DeleteCallback;
import lockcallbacks.LockCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.StringCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.ListenerCallback;
import lockcallbacks.FingerprintCallback;
import lockcallbacks.InitCallback;
import lockcallbacks.CreateCallback;

/**
 * Public facade of the SDK. Every call passes straight to the shared CompositeLockManagerInternal engine,
 * often under a different engine method name.
 */
public class CompositeLockManager {
    /**
     * Static and set only inside getInstance, so every instance method needs getInstance to have
     * run first.
     */
    static CompositeLockManagerInternal lockEngine;
    static CompositeLockManager instance;

    @Keep
    public static CompositeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new CompositeLockManager();
            lockEngine = CompositeLockManagerInternal.getInstance(context);
        }
        return instance;
    }

    @Keep
    public void startScanning(List<AccessItem> deviceList, ScanCallback callback) {
        lockEngine.scanAndListLocks(deviceList, callback);
    }

    @Keep
    public void startScanning(ScanCallback callback) {
        // Same engine call as the overload above, but with a null device list.
        lockEngine.scanAndListLocks(null, callback);
    }

    /**
     * Calls the engine's addFingerprint, not a scan; both passwords pass through unchanged.
     */
    public void scanLocks(LockEndpoint endpoint, long adminPassword, long deleteAllPassword, FingerprintCallback callback) {
        lockEngine.addFingerprint(endpoint, adminPassword, deleteAllPassword, callback);
    }

    /**
     * check if lock device can be operated using current user
     *
     * @param callback result info
     */
    @Keep
    public void areLocksAccessible(AccessCallback callback) {
        lockEngine.fetchAccessibleLocks(callback);
    }

    public void queryLockHistory(LockEndpoint endpoint, String password, int adminPwdType, Long startTimestamp, Long endTimestamp, boolean forceRestart, int timeDifference, int date, int slotId, CreateCallback callback) {
        // Forwards to createPasscode with every argument in the same order.
        lockEngine.createPasscode(endpoint, password, adminPwdType, startTimestamp, endTimestamp, forceRestart, timeDifference, date, slotId, callback);
    }

    public void queryLockEvents(LockEndpoint endpoint, String cardData, int cardType, int timeDifference, int date, Long startTimestamp, Long endTimestamp, CardCallback callback) {
        // Forwards to addIcCard with the arguments in the same order.
        lockEngine.addIcCard(endpoint, cardData, cardType, timeDifference, date, startTimestamp, endTimestamp, callback);
    }

    @Keep
    public void cleanup() {
        // Passes false to the engine's cleanup; logout clearing goes through clearDataForLogout
        // instead.
        lockEngine.cleanup(false);
    }

    @Keep
    public void clearDataForLogout() {
        lockEngine.clearData();
    }

    /**
     * Lock/Unlock a lock device.
     *
     * @param endpoint lock data
     * @param action          lock or unlock action
     * @param reqID           operation request id
     * @param callback        operation callBack
     */
    @Keep
    public void controlLock(LockEndpoint endpoint, LockAction action, Integer reqID, ActionCallback callback) {
        lockEngine.controlLock(endpoint, action, reqID, callback);
    }

    /**
     * Lock or Unlock using platform instead of the Lock
     *
     * @param endpoint lock data
     * @param action   lock or unlock action
     * @param callback operation callBack
     */
    public void applyLockSetting(LockEndpoint endpoint, LockAction action, ActionCallback callback) {
        // Uses the engine's controlLockViaPlatform rather than controlLock.
        lockEngine.controlLockViaPlatform(endpoint, action, callback);
    }

    public void bindLock(LockEndpoint endpoint, CredentialType type, LogCallback callback) {
        // Forwards to fetchLockLogs.
        lockEngine.fetchLockLogs(endpoint, type, callback);
    }

    public void unbindLock(LockEndpoint endpoint, CredentialType type, int page, int rec, RecordCallback callback) {
        // Forwards to fetchLockRecords, with page and rec in that order.
        lockEngine.fetchLockRecords(endpoint, type, page, rec, callback);
    }


    public void pairLock(LockEndpoint endpoint, String password, PasscodeCallback callback) {
        // Forwards to deletePasscode.
        lockEngine.deletePasscode(endpoint, password, callback);
    }

    public void unpairLock(LockEndpoint endpoint, String oldPassword, DeleteCallback callback) {
        // Forwards to deleteCard, with oldPassword as its second argument.
        lockEngine.deleteCard(endpoint, oldPassword, callback);
    }

    public void updateLock(LockEndpoint endpoint, CredentialType type, int day, int index, StringCallback callback) {
        // Forwards to getLockPasscode.
        lockEngine.getLockPasscode(endpoint, type, day, index, callback);
    }

    @Keep
    public void initiateUnlockProcess(String unusedPlaceholder, boolean data, UnlockFlowCallback callback) {
        // unusedPlaceholder is still forwarded to startUnlockFlow as given.
        lockEngine.startUnlockFlow(unusedPlaceholder, data, callback);
    }

    public void refreshLock(LockEndpoint endpoint, StringCallback callback) {
        lockEngine.getOperationLog(endpoint, callback);
    }


    public void readLockState(LockEndpoint endpoint, CredentialType type, PowerCallback callback) {
        // Forwards to getBatteryLevel.
        lockEngine.getBatteryLevel(endpoint, type, callback);
    }

    public void writeLockConfig(LockEndpoint endpoint, FirmwareCallback callback) {
        // Forwards to getFirmwareVersion; nothing is written here.
        lockEngine.getFirmwareVersion(endpoint, callback);
    }

    public void syncLockData(LockEndpoint endpoint, LockTimeCallback callback) {
        lockEngine.getLockTime(endpoint, callback);
    }

    public void login (String appCode, String token, InitCallback callback) {
        lockEngine.initLock(appCode, token,  callback);
    }

    public void registerDevice(LockEndpoint endpoint, String oldPassword, String newPassword, String oldSystemType, String newSystemType, LockResultCallback callback) {
        // Forwards to setPasscode with both password pairs in order.
        lockEngine.setPasscode(endpoint, oldPassword, newPassword, oldSystemType, newSystemType, callback);
    }

    public void removeDevice (LockEndpoint endpoint, LockCallback callback) {
        // Forwards to resetLock.
        lockEngine.resetLock(endpoint, callback);
    }

    public void sendLockCommand(LockEndpoint endpoint, KeyInfo keyInfo, LockResultCallback callback) {
        // Forwards to deleteKey.
        lockEngine.deleteKey(endpoint, keyInfo, callback);
    }

    public void fetchLockLog(LockEndpoint endpoint, long reqID, TimeCallback callback) {
        lockEngine.setGoaSnoozeTimestamp(endpoint, reqID, callback);
    }

    public void fetchLockStatus(LockEndpoint endpoint, long reqID, SetTimeCallback callback) {
        // Forwards to setLockTime.
        lockEngine.setLockTime(endpoint, reqID, callback);
    }

    /**
     * get lock events
     */
    @Keep
    public void setMPEventsCallback(ListenerCallback callback) {
        lockEngine.setListener(callback);
    }

    /**
     * call this method when tokens change
     */
    @Keep
    public void setTokens(String accessToken, String mqttToken, String cmdToken, String clientId) {
        lockEngine.setTokens(accessToken, mqttToken, cmdToken, clientId);
    }

    /**
     * Stop scanning for new locks
     */
    @Keep
    public void stopScanning() {
        lockEngine.stopScanning();
    }

    public void stopDiscovery(ScanCallback callback) {
        // Starts the engine's platform scan through startPlatformScan.
        lockEngine.startPlatformScan(callback);
    }

    /**
     * Configure lock
     */
    public void connectLock(LockEndpoint endpoint, String gateWayNo, String roomNo, DfuProgressListener lockCallback, ConfigCallback callback) {
        lockEngine.configureLock(endpoint, gateWayNo, roomNo, lockCallback, callback);
    }
}
