/*
 * Exposes the SDK's lock operations through one process-wide object. Its instance methods forward
 * to a shared CompositeLockManagerInternal engine, mostly with their arguments unchanged, and all
 * return void, so results arrive only through the callbacks. getInstance must run first, because
 * it is the only place the static engine field is assigned, and the engine is built from the first
 * Context it receives. The facade keeps no state beyond its two static references.
 */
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
 * Public facade of the SDK. Every call passes straight to the shared CompositeLockManagerInternal engine.
 */
public class CompositeLockManager {
    /**
     * The shared engine, assigned only on the first getInstance call and read by every instance
     * method without a null check.
     */
    static CompositeLockManagerInternal lockEngine;
    /**
     * Lazily created singleton; it stays null until getInstance runs.
     */
    static CompositeLockManager instance;

    @Keep
    public static CompositeLockManager getInstance(Context context) {
        // Only the first call builds the facade and the engine, so later calls ignore their
        // Context and return the same object.
        if (instance == null) {
            instance = new CompositeLockManager();
            lockEngine = CompositeLockManagerInternal.getInstance(context);
        }
        return instance;
    }

    @Keep
    public void startScanning(List<AccessItem> deviceList, ScanCallback callback) {
        // The list goes to the engine as is; the overload below sends null in its place.
        lockEngine.scanAndListLocks(deviceList, callback);
    }

    @Keep
    public void startScanning(ScanCallback callback) {
        // The same scan without a device list: null is passed where the list would go.
        lockEngine.scanAndListLocks(null, callback);
    }

    /**
     * Enrols a fingerprint on a PLATFORM lock, valid from startDate to endDate.
     */
    public void addFingerprint(LockEndpoint endpoint, long startDate, long endDate, FingerprintCallback callback) {
        lockEngine.addFingerprint(endpoint, startDate, endDate, callback);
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

    public void addKey(LockEndpoint endpoint, String code, int keyType, Long validFrom, Long validTill, boolean isPrivileged, int featuresBitmap, int featuresBitmap1, int accessGroup, CreateCallback callback) {
        // All nine values and the callback go through in the same order; validFrom and validTill
        // are boxed, so null can reach the engine.
        lockEngine.addKey(endpoint, code, keyType, validFrom, validTill, isPrivileged, featuresBitmap, featuresBitmap1, accessGroup, callback);
    }

    public void addRfCard(LockEndpoint endpoint, String rfid, int dayMask, int dayStart, int dayEnd, Long validFrom, Long validTill, CardCallback callback) {
        // dayMask, dayStart and dayEnd reach the engine unchanged, alongside a boxed validity
        // range that may be null.
        lockEngine.addRfCard(endpoint, rfid, dayMask, dayStart, dayEnd, validFrom, validTill, callback);
    }

    @Keep
    public void cleanup() {
        // Passes false as the engine's cleanup flag; nothing in this facade sends true.
        lockEngine.cleanup(false);
    }

    @Keep
    public void clearDataForLogout() {
        // Calls the engine's clearData, not cleanup.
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
        // reqID is boxed and forwarded unchanged, so it may be null at this layer.
        lockEngine.controlLock(endpoint, action, reqID, callback);
    }

    /**
     * Lock or Unlock using platform instead of the Lock
     *
     * @param endpoint lock data
     * @param action   lock or unlock action
     * @param callback operation callBack
     */
    public void controlLockViaPlatform(LockEndpoint endpoint, LockAction action, ActionCallback callback) {
        // Unlike controlLock, this takes no request id.
        lockEngine.controlLockViaPlatform(endpoint, action, callback);
    }

    public void deleteDb(LockEndpoint endpoint, CredentialType type, LogCallback callback) {
        // The credential type selects which database the engine acts on; the result comes back
        // through a LogCallback.
        lockEngine.deleteDb(endpoint, type, callback);
    }

    public void deleteDbEntries(LockEndpoint endpoint, CredentialType type, int startIndex, int endIndex, RecordCallback callback) {
        // startIndex and endIndex are not checked here; any bounds are the engine's to enforce.
        lockEngine.deleteDbEntries(endpoint, type, startIndex, endIndex, callback);
    }


    public void deleteKey(LockEndpoint endpoint, String key, PasscodeCallback callback) {
        lockEngine.deleteKey(endpoint, key, callback);
    }

    public void deleteRfCard(LockEndpoint endpoint, String rfid, DeleteCallback callback) {
        lockEngine.deleteRfCard(endpoint, rfid, callback);
    }

    public void getDbEntries(LockEndpoint endpoint, CredentialType type, int startIndex, int endIndex, StringCallback callback) {
        // Same unchecked index range as deleteDbEntries, but the entries come back through a
        // StringCallback.
        lockEngine.getDbEntries(endpoint, type, startIndex, endIndex, callback);
    }

    /**
     * The boolean and the callback go to startUnlockFlow as given, and no LockEndpoint is taken,
     * unlike most calls here.
     */
    @Keep
    public void initiateUnlockProcess(String unusedPlaceholder, boolean data, UnlockFlowCallback callback) {
        // unusedPlaceholder is still forwarded to startUnlockFlow as given.
        lockEngine.startUnlockFlow(unusedPlaceholder, data, callback);
    }

    public void getOperationLog(LockEndpoint endpoint, StringCallback callback) {
        lockEngine.getOperationLog(endpoint, callback);
    }


    public void getDbEntriesCount(LockEndpoint endpoint, CredentialType type, PowerCallback callback) {
        lockEngine.getDbEntriesCount(endpoint, type, callback);
    }

    public void getFirmwareVersion(LockEndpoint endpoint, FirmwareCallback callback) {
        lockEngine.getFirmwareVersion(endpoint, callback);
    }

    public void getLockTime(LockEndpoint endpoint, LockTimeCallback callback) {
        lockEngine.getLockTime(endpoint, callback);
    }

    public void initLock(String address, String lockData, InitCallback callback) {
        // Takes a raw address string and lockData instead of a LockEndpoint.
        lockEngine.initLock(address, lockData, callback);
    }

    public void provision(LockEndpoint endpoint, String user, String pin, String stToken, String secretToken, LockResultCallback callback) {
        // The user, pin and both tokens are forwarded as plain strings.
        lockEngine.provision(endpoint, user, pin, stToken, secretToken, callback);
    }

    public void restartDevice(LockEndpoint endpoint, LockCallback callback) {
        lockEngine.restartDevice(endpoint, callback);
    }

    public void setConfiguration(LockEndpoint endpoint, KeyInfo configs, LockResultCallback callback) {
        lockEngine.setConfiguration(endpoint, configs, callback);
    }

    public void setGoaSnoozeTimestamp(LockEndpoint endpoint, long epoch, TimeCallback callback) {
        // epoch is forwarded as a raw long; this layer does no conversion.
        lockEngine.setGoaSnoozeTimestamp(endpoint, epoch, callback);
    }

    public void setLockTime(LockEndpoint endpoint, long epoch, SetTimeCallback callback) {
        // epoch is forwarded unchanged, as in setGoaSnoozeTimestamp.
        lockEngine.setLockTime(endpoint, epoch, callback);
    }

    /**
     * get lock events
     */
    @Keep
    public void setMPEventsCallback(ListenerCallback callback) {
        // Registers the callback as the engine's listener through setListener.
        lockEngine.setListener(callback);
    }

    /**
     * call this method when tokens change
     */
    @Keep
    public void setTokens(String accessToken, String mqttToken, String cmdToken, String clientId) {
        // All four tokens are passed together in a single engine call.
        lockEngine.setTokens(accessToken, mqttToken, cmdToken, clientId);
    }

    /**
     * Stop scanning for new locks
     */
    @Keep
    public void stopScanning() {
        lockEngine.stopScanning();
    }

    public void startPlatformScan(ScanCallback callback) {
        // Goes to the engine's startPlatformScan rather than scanAndListLocks, and takes no device
        // list.
        lockEngine.startPlatformScan(callback);
    }

    /**
     * Updates the lock's bootloader and application from the given packages
     */
    public void startFirmwareUpdate(LockEndpoint endpoint, String bootloaderPath, String appPath, DfuProgressListener progressListener, ConfigCallback callback) {
        // Both package paths and the progress listener go to the engine unchanged, alongside the
        // ConfigCallback.
        lockEngine.startFirmwareUpdate(endpoint, bootloaderPath, appPath, progressListener, callback);
    }
}
