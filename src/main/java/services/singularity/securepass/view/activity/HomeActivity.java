/*
 * Runs the home screen of a Bluetooth access app. It loads the cached list of nodes and doors,
 * scans for nearby lock devices and picks the closest door from the signal readings, then runs the
 * entry, exit or maintenance action the user taps. Tapping first fetches a device key from the
 * backend (request 10); initLock turns that key into a LockEndpoint, and performPendingAction then
 * talks to the lock through CompositeLockManager. After a lock or unlock, each step starts the
 * next from its own callback: check the lock clock, upload and clear the lock's logs, run commands
 * queued on the server, then check for a firmware update. Backend replies all arrive in onSuccess
 * and onError, told apart by integer request codes. Every path ends in exitLockLogic, which clears
 * the busy flag and disconnects from the lock.
 */
package services.singularity.securepass.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.protobuf.InvalidProtocolBufferException;

import analytics.ActionDetails;

import api.ApiCallback;
import api.ErrorCodes;

import callback.BleReadyCallback;

import lockcallbacks.CardCallback;
import lockcallbacks.CreateCallback;
import lockcallbacks.DeleteCallback;
import lockcallbacks.ConfigCallback;
import lockcallbacks.FingerprintCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.ActionCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.RecordCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.LockCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.TimeCallback;
import lockcallbacks.StringCallback;

import app.ui.binding.HomeNewDrawerBinding;

import download.DownloadError;
import download.DownloadListener;
import download.Downloader;

import app.fragment.IdCardFragment;
import app.fragment.LockDoneFragment;
import app.fragment.UnlockDoneFragment;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.google.gson.Gson;

import app.lock.CredentialType;
import app.lock.KeyInfo;
import app.lock.LockAction;
import app.lock.DfuProgressListener;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockType;

import com.google.protobuf.util.JsonFormat;

import requests.AccessListRequest;
import requests.AddAccessLogsRequest;
import requests.AddFingerprintRequest;
import requests.AdminKeyRequest;
import requests.CommandsToExecuteRequest;
import requests.DeviceKeyRequest;
import requests.DeviceSettingsRequest;
import requests.ExecutedCommandsRequest;
import requests.OtaUpdateCheckRequest;
import requests.ResetSnoozeRequest;
import requests.SnoozeRequest;
import requests.UpdateDfiRequest;
import requests.UserListRequest;

import app.support.DeviceLatencyTracker;
import app.support.Logger;
import app.support.PreferenceStore;
import app.support.SyncSettings;
import app.support.TimingTracker;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.singularity.securepass.R;
import services.singularity.securepass.retrofit.model.AccessInfo;
import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.AddAccessLogsResponse;
import services.singularity.securepass.retrofit.model.AddFingerprintResponse;
import services.singularity.securepass.retrofit.model.ClearOACDBData;
import services.singularity.securepass.retrofit.model.ClearRFDBData;
import services.singularity.securepass.retrofit.model.CommandToExecute;
import services.singularity.securepass.retrofit.model.CommandsToExecuteResponse;
import services.singularity.securepass.retrofit.model.ConfigData;
import services.singularity.securepass.retrofit.model.DeviceInfo;
import services.singularity.securepass.retrofit.model.DeviceKey;
import services.singularity.securepass.retrofit.model.DeviceSettingsResponse;
import services.singularity.securepass.retrofit.model.DoorInfo;
import services.singularity.securepass.retrofit.model.ExecutedCommandData;
import services.singularity.securepass.retrofit.model.MarkedLog;
import services.singularity.securepass.retrofit.model.Membership;
import services.singularity.securepass.retrofit.model.NodeInfo;
import services.singularity.securepass.retrofit.model.NodeMembershipsResponse;
import services.singularity.securepass.retrofit.model.OACData;
import services.singularity.securepass.retrofit.model.OTAUpdateCheckResponse;
import services.singularity.securepass.retrofit.model.PlatformDeviceAdminKey;
import services.singularity.securepass.retrofit.model.RFData;
import services.singularity.securepass.retrofit.model.UpdateDFIResponse;
import services.singularity.singularitysmartlocksdk.internal.proto.ProtoDB;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;

/**
 * Acts as the listener for view clicks and long clicks, DFU progress from the lock manager, and
 * every backend reply. Backend replies are told apart only by the integer code given to execute().
 * Most session state lives in fields that these callbacks share, so one lock session must reach
 * exitLockLogic before the next begins. For user taps, the busy flag enforces this.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        DfuProgressListener, ApiCallback, View.OnLongClickListener {

    /**
     * Nodes copied from the cached access list. nodeSelected, closestNode and both device maps
     * hold indexes into this list, so replace it only through loadNodes, which rebuilds them all
     * together.
     */
    ArrayList<NodeInfo> nodes;
    /**
     * Maps a device name to its node index in nodes and is filled by indexDevices.
     * doorIndexByDevice maps the same name to the door index within that node. If one device name
     * sits on several doors, the door indexed last wins, because put overwrites.
     */
    HashMap<String, Integer> nodeIndexByDevice;
    HashMap<String, Integer> doorIndexByDevice;
    /**
     * Collects signal readings per device name while scanning. indexDevices sets each device's
     * threshold from its action RSSI, and isEligible against that threshold decides which buttons
     * are enabled and which cards count as active.
     */
    DeviceLatencyTracker latencyTracker;
    /**
     * Holds one card per node, in the same order as nodes. renderCardColors colours them only when
     * both lists are the same size. doorCards mirrors the doors of the node on screen and is
     * rebuilt by renderSelectedNode whenever that node changes.
     */
    ArrayList<CardView> nodeCards;
    ArrayList<CardView> doorCards;
    /**
     * The last snackbar made by showSnackbar. Text updates apply only while it is still on screen,
     * but the DFU callbacks write to it directly and rely on downloadAppFirmware having shown one
     * first.
     */
    Snackbar snackbar;
    CompositeLockManager lockManager;
    /**
     * Handler on the main looper. It brings the connectivity result back from the worker thread
     * and runs the scan timeouts and the 2 s attendance retries.
     */
    Handler uiHandler;
    Vibrator vibrator;
    /**
     * Decides which status wrapper is visible. Change it through setScanState so the views follow.
     * exitLockLogic reads it to decide whether a scan may still be running and must be stopped.
     */
    ScanState scanState;
    /**
     * The action picked by the last button tap or menu choice. performPendingAction reads it only
     * after the device key arrives, and the analytics calls for start, success and failure also
     * receive it.
     */
    PendingAction pendingAction;
    private DeviceKey deviceKey;
    /**
     * True between onStart and onStop.
     */
    public boolean isForeground;
    /**
     * The lock of the current session, built by initLock from the device key. Every lockManager
     * call in a session targets it, so it must be set before performPendingAction runs.
     */
    LockEndpoint lockEndpoint;
    /**
     * Ids and names of the node and door being acted on. loadLockDetails copies them from the
     * selection, and later backend requests and analytics details reuse them.
     */
    String nodeId, doorId;
    /**
     * Backend id of the device being acted on, taken from the tapped button's tag. It keys the
     * commands, executed-commands, fingerprint, snooze and DFI requests, and it tells a SPAC entry
     * unlock apart from an exit unlock.
     */
    String deviceId;
    String nodeName, doorName, lockName;
    private String scanKey;
    private int scanRssi;
    /**
     * Size of the command list when it arrived. Together with what is left in pendingCommands it
     * gives the step number in the snackbar: with 5 in total and 3 still pending, the text shows
     * step 5 - 3 + 1 = 3 of 5.
     */
    int totalCommands;
    /**
     * Commands are taken from the front of pendingCommands one at a time. Their results gather in
     * executedCommands, which goes to the backend every 20 entries and once more when the queue is
     * empty.
     */
    List<CommandToExecute> pendingCommands;
    List<ExecutedCommandData> executedCommands;

    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener installStateListener;

    private HomeNewDrawerBinding binding;

    /**
     * Admin key from request 26. addFingerprint swaps it into the endpoint for the enrolment call.
     */
    String lockKey;
    /**
     * logsCount is the last log count read from the lock. syncFrom and syncTo are the inclusive
     * index range of the batch being uploaded, and the upload-success handlers use them to decide
     * which entries to delete.
     */
    int logsCount = 0, syncFrom = 0, syncTo = 0;
    /**
     * Set when initLock starts a lock session and cleared by exitLockLogic. While it is set, taps
     * on node cards, door cards and the action buttons are refused with a toast.
     */
    private Boolean busy = Boolean.FALSE;
    /**
     * -1 means none. nodeSelected and doorSelected hold the user's explicit taps. closestNode and
     * closestDoor come from scan readings. Code that acts on a door uses the tap when there is
     * one, otherwise the closest.
     */
    private int doorSelected = -1, closestDoor = -1;
    private int nodeSelected = -1, closestNode = -1;
    /**
     * lastNodeId is the id of the node whose doors are drawn. renderSelectedNode rebuilds the door
     * cards whenever the closest node's id differs from it, so setting it to null forces a
     * rebuild.
     */
    private String lastNodeId = null, selectedDoorId = null;
    /**
     * Each dialog fragment is created once and reused. Each is shown under a fixed tag, and the
     * show methods check the tag first so the same instance is never added twice.
     */
    private final IdCardFragment idCardFragment = IdCardFragment.newInstance();
    private final LockDoneFragment lockFragment = LockDoneFragment.newInstance();
    private final UnlockDoneFragment unlockFragment = UnlockDoneFragment.newInstance();
    /**
     * The lock's own clock in unix seconds, read right after the lock or unlock. A log entry or
     * marked log counts as this user's attendance only when it lies within 15 s of this value.
     */
    private long deviceTimestamp = -1;
    /**
     * Firmware numbers parsed from the version strings, -1 when unknown. initLock resets both, and
     * a lock of one type leaves the other at -1. The thresholds 6 and 13 decide which log and
     * command steps run.
     */
    int spacFirmware = -1;
    int nlFirmware = -1;
    /**
     * When true, a normal lock's whole log DB is deleted after the upload and log sync ends. When
     * false, only the uploaded range is deleted and the count is read again for another round.
     */
    boolean clearOnSync = false;

    /**
     * Set once a log entry or marked log shows this user's attendance. It ends the 2 s retry loops
     * early.
     */
    boolean attendanceMarked;

    /**
     * Kept in fields so exitLockLogic can cancel them. Each is created on first use and reused for
     * every later retry.
     */
    Runnable attendanceRunnable = null;
    Runnable offlineSyncRunnable = null;

    /**
     * End of the snooze in unix seconds. It is stored before the snooze request so the success
     * reply (code 28) writes the same value to the lock.
     */
    long snoozeUntil = -1;

    /**
     * Time in seconds when checkConnectivity started the log step. Attendance retries run only
     * while the current time is at most 10 s past it.
     */
    long logsSyncStart = -1;

    /**
     * Logs how the in-app update flow ended. handleUpdateInfo starts that flow with the same
     * request code, 27322; other request codes go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27322) {
            if (resultCode == RESULT_OK) {
                Logger.log("Update flow started");
            } else {
                Logger.log("Update flow failed! Result code: " + resultCode);
            }
        }
    }

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Uploads a normal lock's logs in rounds. Each round reads the count, reads a range starting
     * at index 0, uploads it (request 13), and then clearLogs deletes what was sent. After a
     * partial delete, clearLogs calls this method again. Once no logs are left, it moves on to
     * checkFirmwareAndVerify; any lock error ends the session.
     */
    void syncLogsCount() {
        lockManager.getDbEntriesCount(lockEndpoint, CredentialType.LOG, new PowerCallback() {
            @Override
            public void onCount(int logsCount) {
                Logger.log("Logs count : " + logsCount);
                if (logsCount == 0) {
                    checkFirmwareAndVerify();
                } else {
                    // Sync logs as well
                    int syncTo = logsCount - 1; // We start from 0
                    // Firmware below 13, or -1, reads every entry and clears the whole DB
                    // afterwards. Newer firmware reads only indexes 0 to 9 while more than 11
                    // entries are stored. For example, 50 logs take rounds at 50, 40, 30 and 20;
                    // the last 10 are read whole and the DB is cleared.
                    if (nlFirmware < 13) {
                        clearOnSync = true;
                    } else if (syncTo > 10) {
                        clearOnSync = false;
                        syncTo = 9;
                    } else {
                        clearOnSync = true;
                    }

                    // The local syncTo shadows the field, so the chosen range is copied into the
                    // fields that clearLogs reads after the upload.
                    HomeActivity.this.syncFrom = 0;
                    HomeActivity.this.syncTo = syncTo;
                    // Both counts only feed the snackbar text. For 10 entries the expected count
                    // is 7 (10 × 0.75, truncated). Firmware 10 or newer shows 2 instead (10 ×
                    // 0.2). Neither count goes below 1.
                    int expectedRequestCount = (int) ((syncTo - syncFrom + 1) * 0.75);
                    if (expectedRequestCount < 1) {
                        expectedRequestCount = 1;
                    }
                    int batchSize = expectedRequestCount;

                    if (nlFirmware >= 10) {
                        batchSize = (int) ((HomeActivity.this.syncTo - HomeActivity.this.syncFrom + 1) * 0.2);
                        if (batchSize == 0) {
                            batchSize = 1;
                        }
                    }

                    showSnackbarIndefinite(getString(R.string.syncing_logs_range, syncTo - syncFrom + 1, logsCount, batchSize), Snackbar.LENGTH_INDEFINITE);

                    Logger.log("Syncing logs " + syncFrom + " to " + syncTo);

                    // Always reads from index 0, because each round deletes the entries it
                    // uploaded before the next count.
                    lockManager.getDbEntries(lockEndpoint, CredentialType.LOG, 0, syncTo, new StringCallback() {
                        @Override
                        public void onResult(String logs) {
                            Logger.log("Logs size : " + logs.length());
                            Logger.logVerbose("Logs received as : " + logs);

                            sendDeviceLogs(logs);
                        }

                        @Override
                        public void onError(LockError2 error) {
                            Logger.log("Getting DB entries failed : " + error.getMessage());
                            exitLockLogic();
                        }
                    });
                }
            }

            @Override
            public void onError(LockError2 error) {
                Logger.log("Getting logs count failed : " + error.getMessage());
                exitLockLogic();
            }
        });
    }


    /**
     * Needs nodeSelected and doorSelected to be valid indexes; callers copy the closest indexes in
     * first. Copies the chosen door's ids and names into fields, then asks the backend for the
     * device key with request code 10. onSuccess hands the reply to initLock, which runs the
     * pending action.
     */
    void loadLockDetails(String deviceId) {
        this.deviceId = deviceId;
        doorId = nodes.get(nodeSelected).getDoorInfos().get(doorSelected).getDoorId();
        nodeId = nodes.get(nodeSelected).getNodeId();
        doorName = nodes.get(nodeSelected).getDoorInfos().get(doorSelected).getName();
        nodeName = nodes.get(nodeSelected).getName();
        Logger.log("Loading lock details : " + deviceId);
        showProgress();

        Map<String, String> map = new HashMap<>();
        map.put("AT", PreferenceStore.getInstance().getAccessToken());
        map.put("nodeId", nodeId);
        map.put("doorId", doorId);
        map.put("deviceId", deviceId);

        // Logs only the parameter names, so the access token's value is not written to the log.
        Logger.log("Params : " + map.keySet());

        new DeviceKeyRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 10);
    }

    /**
     * Shared failure path for lock operations. It records the failure against the action timer
     * started in performPendingAction (a result of -1 skips the analytics call) and shows a
     * message. It then disconnects and rebuilds the node list and scan through reinitialize.
     */
    void handleLockError(LockError2 error) {
        Logger.log("Unlocking failed : " + error.getMessage());

        long deltaMs = TimingTracker.endTimer("TIME_FOR_ACTION");
        if (deltaMs != -1) {
            accessManager.logActionFailure(deltaMs, pendingAction, error.getCode(), error.getMessage(),
                    new ActionDetails(lockName, doorName, nodeName));
        }

        // A device that was never discovered gets a long, translated message. Every other error
        // shows the lock's own message briefly.
        if (error == LockError2.LOCK_DEVICE_NOT_DISCOVERED) {
            Logger.showToast(HomeActivity.this, getString(R.string.device_not_found), Toast.LENGTH_LONG);
        } else {
            Logger.showToast(HomeActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
        }

        hideScanning();
        exitLockLogic();
        reinitialize();
    }

    /**
     * Chooses the after-action path from connectivity and lock type. When online, platform locks
     * upload their operation log. Normal and SPAC locks read their firmware first, because later
     * steps compare the parsed number with thresholds. When offline, only a SPAC lock on a node
     * that marks attendance reads logs locally to confirm attendance; every other case ends the
     * session.
     */
    void checkDeviceForLogs(boolean isConnected) {
        if (isConnected) {
            if (lockEndpoint.getType() == LockType.PLATFORM) {
                lockManager.getOperationLog(lockEndpoint, new StringCallback() {
                    @Override
                    public void onResult(String logs) {
                        onOperateLogsReceived(logs);
                    }

                    @Override
                    public void onError(LockError2 error) {
                        Logger.log("Getting operate logs from lock failed : " + error.getMessage());
                    }
                });
            } else if (lockEndpoint.getType() == LockType.NORMAL) {
                // Do lock info fetch
                lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
                    @Override
                    public void onVersion(String firmwareVersion) {
                        Logger.log("Device revision fetched as : " + firmwareVersion);

                        // For example, "BSRLWK_V1_V13" splits on "_V" into three parts, and the
                        // third, 13, becomes nlFirmware. Any other prefix, fewer than three parts
                        // or a non-numeric third part leaves -1.
                        String[] firmwareSplitOnV = firmwareVersion.split("_V");
                        int version = -1;

                        try {
                            if (firmwareVersion.startsWith("BSRLWK") && firmwareSplitOnV.length >= 3) {
                                version = Integer.parseInt(firmwareSplitOnV[2]);
                            }
                        } catch (NumberFormatException e) {
                            Logger.log("Failed parsing ");
                        }

                        Logger.log("BSRLWK firmwareVersion retrieved as : " + version);

                        nlFirmware = version;
                        syncLogsCount();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        Logger.log("Getting device revision from lock failed : " + error.getMessage());
                    }
                });
            } else if (lockEndpoint.getType() == LockType.SPAC) {
                // Do lock info fetch
                lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
                    @Override
                    public void onVersion(String firmwareVersion) {
                        Logger.log("Device revision fetched as : " + firmwareVersion);

                        // For example, "SPAC_V1_V6.2_V3" splits into four parts. The third part,
                        // "6.2", is cut at the dot to give 6. Fewer than four parts or a
                        // non-numeric piece leaves -1, and then fetchLogCount skips log sync
                        // because it needs 6 or more.
                        String[] firmwareSplitOnV = firmwareVersion.split("_V");
                        int version = -1;

                        try {
                            if (firmwareVersion.startsWith("SPAC") && firmwareSplitOnV.length >= 4) {
                                if (firmwareSplitOnV[2].contains(".")) {
                                    version = Integer.parseInt(firmwareSplitOnV[2].substring(0, firmwareSplitOnV[2].indexOf(".")));
                                } else {
                                    version = Integer.parseInt(firmwareSplitOnV[2]);
                                }
                            }
                        } catch (NumberFormatException e) {
                            Logger.log("Failed parsing ");
                        }

                        Logger.log("SPAC firmwareVersion retrieved as : " + version);

                        spacFirmware = version;
                        fetchLogCount();
                    }

                    // Without a version the log steps are skipped and the session goes straight to
                    // the command and firmware checks.
                    @Override
                    public void onError(LockError2 error) {
                        // Logs sync not possible
                        checkFirmwareAndVerify();
                    }
                });
            }
        } else {
            // Offline branch: there is no upload here. A SPAC lock on an attendance node only
            // reads its newest log entry locally to decide whether attendance was recorded.
            NodeInfo node = nodes.get(nodeSelected);
            if (lockEndpoint.getType() == LockType.SPAC && node.getMarkAttendance()) {

                lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
                    @Override
                    public void onVersion(String firmwareVersion) {
                        Logger.log("Device revision fetched as : " + firmwareVersion);

                        String[] firmwareSplitOnV = firmwareVersion.split("_V");
                        int version = -1;

                        try {
                            if (firmwareVersion.startsWith("SPAC") && firmwareSplitOnV.length >= 4) {
                                if (firmwareSplitOnV[2].contains(".")) {
                                    version = Integer.parseInt(firmwareSplitOnV[2].substring(0, firmwareSplitOnV[2].indexOf(".")));
                                } else {
                                    version = Integer.parseInt(firmwareSplitOnV[2]);
                                }
                            }
                        } catch (NumberFormatException e) {
                            Logger.log("Failed parsing ");
                        }

                        Logger.log("SPAC firmwareVersion retrieved as : " + version);

                        spacFirmware = version;
                        fetchLogCountForOffline();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        Logger.log("Failed to fetch device revision in offline mode. Exiting");
                        exitLockLogic();
                    }
                });
            } else {
                // Wrap up
                Logger.log("Exiting because there is no internet");
                Logger.showToast(this, "No internet present. Exiting", Toast.LENGTH_SHORT);
                unlockFragment.setAttendanceVisible(false);
                exitLockLogic();
            }
        }
    }

    /**
     * Network checks run on a plain thread because they may block. The result is posted back to
     * the main looper before any lock or view work runs. The method also clears the attendance
     * flag and starts the 10 s window that the attendance retries use.
     */
    void checkConnectivity() {
        logsSyncStart = Logger.nowSeconds();
        attendanceMarked = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isConnected = Logger.isConnected(HomeActivity.this);
                final boolean isInternetPresent = Logger.isInternetAvailable();
                // Counts as online even when the internet probe fails, as long as the session's
                // last online timestamp is less than 20 s old and a network connection exists.
                final boolean lastDataReceived = Logger.nowSeconds() - session.getLastOnlineTimestamp() < 20;

                Logger.log("isConnected : " + isConnected
                        + " isInternetPresent : " + isInternetPresent
                        + " isLastDataRecentlyReceived : " + lastDataReceived);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDeviceForLogs(isConnected && (isInternetPresent || lastDataReceived));
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads the raw log string for the selected node and door with request code 13. The reply
     * decides in onSuccess whether entries are deleted from the lock.
     */
    private void sendDeviceLogs(String logs) {
        String nodeId = nodes.get(nodeSelected).getNodeId();
        String doorId = nodes.get(nodeSelected).getDoorInfos().get(doorSelected).getDoorId();
        String deviceId = this.deviceId;

        Logger.log("Device ID : " + deviceId);

        Map<String, String> map = new HashMap<>();
        // String concatenation turns a null id into the text "null", so the map never holds a null
        // value.
        map.put("deviceId", "" + deviceId);
        map.put("doorId", "" + doorId);
        map.put("nodeId", "" + nodeId);
        map.put("lockLogs", logs);

        Logger.log("Sending ADD_DEVICE_LOGS request");
        new AddAccessLogsRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 13);
    }

    /**
     * Dispatches every backend reply by the request code passed to execute(). Each case casts
     * result to the model that request returns, so a code must never be reused for a different
     * request. Most cases start the next step of the session chain; 17, 18 and 21 form the command
     * loop, and 24 to 29 finish maintenance actions.
     */
    @Override
    public void onSuccess(Object result, int responseCode) {
        switch (responseCode) {
            // Reply to pull-to-refresh. reinitialize reloads nodes from the session and restarts
            // the scan.
            case 9:
                binding.homeNewWrapper.nodeSection.swipeRefresh.setRefreshing(false);
                exitLockLogic();
                reinitialize();
                break;
            case 10:
                hideProgress();
                initLock(result);
                break;

            case 11:
                hideProgress();
                handleFirmwareCheck(result);
                break;

            case 12:
                hideProgress();
                UpdateDFIResponse response = (UpdateDFIResponse) result;
                Logger.log("Updated latest firmware name to backend");
                exitLockLogic();
                break;

            // Normal locks delete the uploaded entries through clearLogs. SPAC locks first look in
            // the marked logs for this user within 15 s of the lock time, then delete the uploaded
            // range. Platform locks need nothing more, because onOperateLogsReceived already
            // disconnected.
            case 13:
                hideProgress();
                Logger.log("Synced Logs successfully");
                if (lockEndpoint.getType() == LockType.NORMAL) {
                    clearLogs();
                } else if (lockEndpoint.getType() == LockType.SPAC) {
                    AddAccessLogsResponse addLogsResponse = (AddAccessLogsResponse) result;
                    if (addLogsResponse.getMarkedLogs() != null) {
                        for (int i = 0; i < addLogsResponse.getMarkedLogs().size(); ++i) {
                            MarkedLog markedLog = addLogsResponse.getMarkedLogs().get(i);
                            if (markedLog.getCustomUserId().intValue() == session.getCustomUserId()) {
                                Logger.log("logAddedTimestamp : " + deviceTimestamp + " markedLog.getDeviceTimestamp() : " + (markedLog.getDeviceTimestampMs() / 1000));

                                // For example, a lock time of 1000 s and a marked log at 1008000
                                // ms give |1000 - 1008| = 8 < 15, so attendance shows as marked.
                                if (Math.abs(deviceTimestamp - markedLog.getDeviceTimestampMs() / 1000) < 15) {
                                    Logger.log("Showing attendance as marked to user");
                                    attendanceMarked = true;
                                    if (getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") != null) {
                                        unlockFragment.setAttendanceState(true, false);
                                    }
                                }
                            }
                        }
                    }

                    // The batch was read from index 0, so syncTo - syncFrom is its last index. A
                    // batch of 25 entries read as 0 to 24 deletes indexes 0 to 24.
                    clearLogsRange(syncTo - syncFrom);
                }
                break;

            case 17:
                hideProgress();
                handleCommandsToExecute(result);
                break;

            case 18:
                hideProgress();
                verifyDeviceRevision();
                break;

            // A batch of 20 results was accepted. Emptying the list lets the size check in
            // executeNextCommand count the next batch from zero, and execution then resumes with
            // the next pending command.
            case 21:
                Logger.log("Partially synced executed commands : " + executedCommands.size());
                Logger.showToast(HomeActivity.this, executedCommands.size() + " executed commands updated to server successfully", Toast.LENGTH_SHORT);
                executedCommands.clear();
                executeNextCommand();
                break;

            case 24:
                AddFingerprintResponse addFingerPrintResponse = (AddFingerprintResponse) result;
                Logger.log("Successfully added fingerprint");
                Logger.showToast(HomeActivity.this, "Successfully registered fingerprint", Toast.LENGTH_LONG);
                // After success
                finishAction();
                break;

            // Builds a pick list of the node's members. The parallel userIds array maps the tapped
            // row back to the user id used for enrolment.
            case 25:
                NodeMembershipsResponse membershipsResponse = (NodeMembershipsResponse) result;

                Logger.log("Received node memberships");

                final CharSequence[] userNames = new CharSequence[membershipsResponse.getMemberships().size()];
                final String[] userIds = new String[membershipsResponse.getMemberships().size()];

                for (int i = 0; i < membershipsResponse.getMemberships().size(); ++i) {
                    Membership membership = membershipsResponse.getMemberships().get(i);
                    userNames[i] = membership.getUDId() + " - " + membership.getUserInfo().getFirstName() + " " + membership.getUserInfo().getLastName();
                    userIds[i] = membership.getUserInfo().getUserId();
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                AlertDialog dialog = alert
                        .setItems(userNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                Logger.log("User ID of selected user : " + userIds[i]);
                                String userId = userIds[i];

                                // Go and add fingerprint now
                                addFingerprint(userId);
                            }
                        }).create();
                dialog.setTitle(getString(R.string.add_fingerprint_choose_employee));
                dialog.show();
                break;

            // Stores the admin key for addFingerprint, then asks for the node's members with a
            // page size of 999 (request 25).
            case 26:
                PlatformDeviceAdminKey adminKey = (PlatformDeviceAdminKey) result;
                Logger.log("Received ADMIN key");
                lockKey = adminKey.getLockKey();
                // Fetch user list
                Map<String, String> map = new HashMap<>();
                map.put("AT", session.getAccessToken());
                map.put("nodeId", nodeId);
                map.put("pageSize", "999");

                new UserListRequest().execute(map, session, HomeActivity.this, 25);
                break;

            case 27:
                DeviceSettingsResponse settingsResponse = (DeviceSettingsResponse) result;
                Logger.log("Received device settings");
                applyDeviceSettings(settingsResponse);
                break;

            // The backend accepted the snooze, so the same snoozeUntil is now written to the lock.
            // A lock failure goes through handleLockError.
            case 28:
                // Snooze
                lockManager.setGoaSnoozeTimestamp(lockEndpoint, snoozeUntil, new TimeCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.showToast(HomeActivity.this, "Snoozed Alert till : " + Logger.formatTimestamp(snoozeUntil), Toast.LENGTH_LONG);
                        finishAction();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        handleLockError(error);
                    }
                });
                break;

            // Clearing the snooze writes the current time, so the stored snooze end is already in
            // the past.
            case 29:
                // Unsnooze (Set snooze time to current time)
                lockManager.setGoaSnoozeTimestamp(lockEndpoint, Logger.nowSeconds(), new TimeCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.showToast(HomeActivity.this, "Snoozed alert removed", Toast.LENGTH_LONG);
                        finishAction();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        handleLockError(error);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Enrols a fingerprint on the lock with the admin key from request 26 set on the endpoint. It
     * then registers the returned fingerprint number for the chosen user with request code 24. The
     * lock reports progress through onEnterAddMode and onCollectFingerprint, and any error ends
     * the action.
     */
    void addFingerprint(String userId) {
        String oldKey = lockEndpoint.getLockKey();

        lockEndpoint.setLockKey(lockKey);
        lockManager.addFingerprint(lockEndpoint, 0L, 0L, new FingerprintCallback() {
            @Override
            public void onFingerprintAdded(long fingerprintId) {
                Logger.log("Finished - Fingerprint number: " + fingerprintId);

                Map<String, String> map = new HashMap<>();
                map.put("AT", session.getAccessToken());
                map.put("deviceId", deviceId);
                map.put("fingerprintCode", "" + fingerprintId);
                map.put("userId", userId);

                new AddFingerprintRequest().execute(map, session, HomeActivity.this, 24);
            }

            @Override
            public void onCollectFingerprint(int countdownSeconds) {
                Logger.showToast(HomeActivity.this, "Collected sample " + countdownSeconds + " time. Remove and place once again", Toast.LENGTH_SHORT);
                Logger.log("Collected : " + countdownSeconds);
            }

            @Override
            public void onEnterAddMode(int countdownSeconds) {
                Logger.showToast(HomeActivity.this, "Place your finger " + countdownSeconds + " times on the sensor", Toast.LENGTH_SHORT);
                Logger.log("Entered add mode : " + countdownSeconds);
            }

            @Override
            public void onError(LockError2 error) {
                Logger.log("Error while adding fingerprint: ");
                finishAction();
            }
        });

        // Restore the previous key
        lockEndpoint.setLockKey(oldKey);
    }

    /**
     * Starts the Play in-app update flow when the update is reported available and either update
     * type is allowed. installStateListener is registered first so download progress reaches
     * handleInstallState. When no update starts, the listener exists but is not registered, and
     * onStop catches the resulting unregister exception.
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        Logger.log("Is update available : " + (appUpdateInfo.updateAvailability() == 2));

        // The listener is rebuilt on every call; only the latest one is kept for onStop to
        // unregister.
        installStateListener = state -> {
            // Log state or install the update.
            handleInstallState(state);
        };

        if (appUpdateInfo.updateAvailability() == 2
                && (appUpdateInfo.isUpdateTypeAllowed(1)
                || appUpdateInfo.isUpdateTypeAllowed(0))) {
            try {
                appUpdateManager.registerListener(installStateListener);
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 27322);
            } catch (IntentSender.SendIntentException e) {
                Logger.log("Sending update intent failed");
            }
        }
    }

    /**
     * On return to the screen, offers the restart snackbar if an update already finished
     * downloading. Status 11 is the same one handleInstallState reacts to.
     */
    private void onUpdateResumed(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == 11) {
            showSnackbar("An update has just been downloaded.", -2, true);
        }
    }

    /**
     * Called once from onCreate. The manager it stores is reused by onResume, onStop and the
     * restart action.
     */
    private void registerUpdateListener() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Fetches the update info and checks it once available.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener((result) -> handleUpdateInfo(result));
    }

    /**
     * While the status is 2, shows download progress in one snackbar, updating its text when it is
     * already visible. Status 11 offers the restart action. For example, 512 of 2048 bytes shows
     * 25%. The max with 1 keeps the division defined.
     */
    private void handleInstallState(InstallState state) {
        if (state.installStatus() == 2) {
            // The total is 0 until the download knows its size: that shows as 0%
            long bytesDownloaded = state.totalBytesToDownload() > 0 ? state.bytesDownloaded() : 0;
            long totalBytes = Math.max(state.totalBytesToDownload(), 1);

            if (isSnackbarShown()) {
                updateSnackbarText("App updating : " + (bytesDownloaded * 100 / totalBytes) + "% done");
            } else {
                showSnackbarIndefinite("App updating : " + (bytesDownloaded * 100 / totalBytes) + "% done", Snackbar.LENGTH_INDEFINITE);
            }
        } else if (state.installStatus() == 11) {
            showSnackbar("An update has just been downloaded.", -2, true);
        }
    }

    /**
     * Offline retry loop for attendance. While attendance is unconfirmed on an attendance node and
     * at most 10 s have passed since logsSyncStart, it reads the log count again every 2 s. After
     * that, a still-unconfirmed result is passed to a visible unlock dialog and the session ends.
     * If attendance is confirmed or not needed, it ends at once.
     */
    private void resumeOfflineSync() {
        if (!attendanceMarked && nodes.get(nodeSelected).getMarkAttendance() && Logger.nowSeconds() <= logsSyncStart + 10) {
            Logger.log("Starting offline sync again in 2 sec");

            if (offlineSyncRunnable == null) {
                offlineSyncRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fetchLogCountForOffline();
                    }
                };
            }

            uiHandler.postDelayed(offlineSyncRunnable, 2000);
        } else {
            if (!attendanceMarked && nodes.get(nodeSelected).getMarkAttendance() && Logger.nowSeconds() > logsSyncStart + 10) {
                if (getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") != null) {
                    unlockFragment.setAttendanceState(false, true);
                }
            }
            exitLockLogic();
        }
    }

    // INTERNAL

    private void initialize() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        scanState = ScanState.SCAN_NOT_STARTED;
        pendingAction = PendingAction.UNKNOWN;

        // lockManager and uiHandler must exist before loadNodes and before onStart calls
        // reinitialize, which scans and posts timeouts on them.
        setupLockManager();
        uiHandler = new Handler(getApplicationContext().getMainLooper());

        initBaseComponents();

        loadNodes();
    }

    private void setupClickListeners() {
        binding.homeNewWrapper.content.entryButton.setOnClickListener(this);
        binding.homeNewWrapper.content.exitButton.setOnClickListener(this);
        binding.homeNewWrapper.content.entryButton.setOnLongClickListener(this);
        binding.homeNewWrapper.content.exitButton.setOnLongClickListener(this);

        // The version line combines the Android SDK level, the fixed app version string, and the
        // device maker and model.
        String appVersion = getString(R.string.version_info, Build.VERSION.SDK_INT, "11.6.8", Build.MANUFACTURER + " " + Build.MODEL);
        binding.homeNewWrapper.toolbar.versionInfo.setText(appVersion);
        binding.homeNewWrapper.toolbar.navBarButton.setOnClickListener(this);

        // DRAWER
        binding.navigationView.setNavigationItemSelectedListener(this);
        // Pull-to-refresh fetches the access list again (request 9).
        binding.homeNewWrapper.nodeSection.swipeRefresh.setOnRefreshListener(this::onRefresh);
        binding.homeNewWrapper.content.scanningFailedWrapper.setOnClickListener(this);
        binding.homeNewWrapper.content.scannedNoDevicesWrapper.setOnClickListener(this);
        binding.homeNewWrapper.content.actionDoneWrapper.setOnClickListener(this);
        binding.homeNewWrapper.content.idCardButton.setOnClickListener(this);
        binding.homeNewWrapper.content.inviteVisitorButton.setOnClickListener(this);
    }

    /**
     * Chooses the scanning animation from the Bluetooth state at creation time; it is not updated
     * if Bluetooth is toggled later.
     */
    private void updateScanAnimation() {
        if (Logger.isBluetoothOn(this)) {
            binding.homeNewWrapper.content.scanAnimation.setAnimation(R.raw.white_scanning);
        } else {
            binding.homeNewWrapper.content.scanAnimation.setAnimation(R.raw.red_scanning);
        }
    }

    private void initState() {
    }

    // PUBLIC

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate inside HomeActivity called");

        // The binding must exist before any view setup. initialize runs last because loadNodes
        // renders node cards into the bound layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home_new);

        updateScanAnimation();
        setupClickListeners();
        initState();

        registerUpdateListener();

        initialize();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart Called");
        isForeground = true;

        // Ends the home-page load timer. A result of -1 skips the analytics call.
        long deltaMs = TimingTracker.endTimer("TIME_FOR_HOME_PAGE");
        if (deltaMs != -1) {
            accessManager.logHomePageLoad(deltaMs);
        }

        // Every return to the foreground reloads the nodes and restarts the scan, because onStop
        // ended the session and disconnected.
        reinitialize();
    }

    /**
     * Checks on each resume whether a downloaded update is waiting, so the restart offer reappears
     * after the app was backgrounded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Checks that the update is not stalled during 'onResume()'.
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(this::onUpdateResumed);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.log("onStop Called");
        isForeground = false;
        // Stopping ends any lock session, so a session never carries on in the background.
        // Unregistering a listener that was never registered throws, and that exception is caught
        // below.
        exitLockLogic();

        try {
            if (appUpdateManager != null && installStateListener != null) {
                appUpdateManager.unregisterListener(installStateListener);
            }
        } catch (IllegalArgumentException e) {
            Logger.log("Receiver is not registered, not able to unregister");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Gate after log sync. Commands are fetched (request 17) only when SPAC firmware is 6 or more,
     * or normal-lock firmware is 13 or more; otherwise it goes straight to the firmware update
     * check. Because the other type's number stays -1, a SPAC lock at version 5 skips commands and
     * one at version 6 fetches them.
     */
    void checkFirmwareAndVerify() {
        Logger.log("SPACFirmwareVersion : " + spacFirmware);
        Logger.log("NLFirmwareVersion : " + nlFirmware);

        dismissSnackbar();

        if (spacFirmware < 6 && nlFirmware < 13) {
            // Old firmware: skip the commands and check for a firmware update
            verifyDeviceRevision();
        } else {
            fetchCommandsToExecute();
        }
    }

    /**
     * Starts the command loop with a fresh executedCommands list. totalCommands fixes the
     * denominator of the progress text before any command is removed.
     */
    void handleCommandsToExecute(Object result) {
        CommandsToExecuteResponse commandsToExecuteResponse = (CommandsToExecuteResponse) result;
        pendingCommands = commandsToExecuteResponse.getCommandsToExecute();
        totalCommands = pendingCommands.size();
        prepareCommands();
        executedCommands = new ArrayList<>();

        Logger.log("Total commands to execute : " + pendingCommands.size());

        executeNextCommand();
    }

    /**
     * Second half of a normal-lock log round. A full clear ends log sync and moves on to
     * checkFirmwareAndVerify. A partial delete of syncFrom to syncTo loops back to syncLogsCount
     * for the entries still stored. A delete error ends the session.
     */
    void clearLogs() {
        if (clearOnSync) {
            lockManager.deleteDb(lockEndpoint, CredentialType.LOG, new LogCallback() {
                @Override
                public void onSuccess() {
                    Logger.log("Logs Cleared");
                    checkFirmwareAndVerify();
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Clearing logs failed");
                    exitLockLogic();
                }
            });
        } else {
            // Clear the synced range
            lockManager.deleteDbEntries(lockEndpoint, CredentialType.LOG, syncFrom, syncTo, new RecordCallback() {
                @Override
                public void onSuccess() {
                    Logger.log((syncTo + 1) + " logs Cleared");

                    // Check if more logs are present
                    syncLogsCount();
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Clearing " + (syncTo + 1) + " logs failed");
                    exitLockLogic();
                }
            });
        }
    }

    /**
     * Sends the results gathered so far with request code 21. Its success empties the list and
     * resumes executeNextCommand, so a long queue reports in batches of 20. A failure reply
     * (onError 21) ends the session.
     */
    void partialSubmitCommands() {
        Logger.log("Partially syncing executed commands");

        if (executedCommands.size() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("AT", PreferenceStore.getInstance().getAccessToken());
            map.put("deviceId", deviceId);
            map.put("commandsData", new Gson().toJson(executedCommands));

            Logger.log("commandsData : " + new Gson().toJson(executedCommands));

            new ExecutedCommandsRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 21);
        } else {
            executeNextCommand();
        }
    }

    /**
     * Runs one server command per call and calls itself again from the lock callback, so commands
     * run strictly in order with one lock operation at a time. A result joins executedCommands
     * only under each type's rule: mostly on success, and for RF removal on failure too. Other
     * failures are skipped without a report. When the queue is empty, the results go to
     * submitExecutedCommands.
     */
    void executeNextCommand() {
        // Checked before a new command is taken, so every 20 results are sent before the 21st
        // command runs.
        if (executedCommands.size() >= 20) {
            // Send it back and then execute future commands
            partialSubmitCommands();
        } else if (pendingCommands.size() > 0) {
            // The first command opens the snackbar; later commands only change its text.
            if (totalCommands == pendingCommands.size()) {
                showSnackbarIndefinite(getString(R.string.executing_commands, totalCommands - pendingCommands.size() + 1, totalCommands), Snackbar.LENGTH_INDEFINITE);
            } else {
                updateSnackbarText(getString(R.string.executing_commands, totalCommands - pendingCommands.size() + 1, totalCommands));
            }

            Logger.log("Executing command : Pending - " + pendingCommands.size());

            // Removed before the lock call, so a failing command is not tried again in this
            // session.
            CommandToExecute command = pendingCommands.remove(0);
            // For a SPAC device, each server setting is copied into the KeyInfo field of the same
            // name and all are written in one setConfiguration call. Other device types are
            // skipped without a report.
            if (command.getType().equals("CONFIG")) {
                ConfigData configData = command.getConfigData();
                if (configData.getType().equals("SPAC")) {
                    KeyInfo keyInfo = new KeyInfo();
                    keyInfo.masterPassword = configData.getMasterPassword();
                    keyInfo.keyBaseUnlock = configData.getKeyBaseUnlock();
                    keyInfo.keyAESCommunication = configData.getKeyAESCommunication();
                    keyInfo.keyAESUnlock = configData.getKeyAESUnlock();
                    keyInfo.keyOAC = configData.getKeyOAC();
                    keyInfo.tzPolarity = configData.getTZPolatiry();
                    keyInfo.tzHour = configData.getTZHour();
                    keyInfo.tzMin = configData.getTZMin();
                    keyInfo.bac = configData.getBAC();
                    keyInfo.bts = configData.getBTS();
                    keyInfo.aith = configData.getAITH();
                    keyInfo.bps = configData.getBPS();
                    keyInfo.ea = configData.getEA();
                    keyInfo.goa = configData.getGOA();
                    keyInfo.goad = configData.getGOAD();
                    keyInfo.ud = configData.getUD();
                    keyInfo.ufd = configData.getUFD();
                    keyInfo.tsd = configData.getTSD();
                    keyInfo.tsi = configData.getTSI();
                    keyInfo.tsc = configData.getTSC();
                    keyInfo.pswd = configData.getPSWD();
                    keyInfo.eswd = configData.getESWD();
                    keyInfo.minTemp = configData.getMinTemp();
                    keyInfo.maxTemp = configData.getMaxTemp();
                    keyInfo.tempThreshold = configData.getTempThreshold();

                    lockManager.setConfiguration(lockEndpoint, keyInfo, new LockResultCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("Successfully configured SPAC device : " + configData.getDeviceId());

                            // Now that it is done
                            ExecutedCommandData data = new ExecutedCommandData();
                            data.setType("CONFIG");
                            data.setDeviceId(configData.getDeviceId());
                            executedCommands.add(data);

                            executeNextCommand();
                        }

                        @Override
                        public void onError(LockError2 error) {
                            Logger.log("Failed configuring device");
                            // Not syncing if failed
                            // Do nothing and go to the next one
                            executeNextCommand();
                        }
                    });
                } else {
                    // NORMAL_LOCK and any other type have nothing to configure here
                    executeNextCommand();
                }
            } else if (command.getType().equals("RF")) {
                // Builds the weekday bit mask for the card from the list of day flags.
                RFData rfData = command.getRFData();
                int dayMask = 0;
                for (int i = 0; i < rfData.getDayMask().size(); ++i) {
                    // Flag i sets bit (i + 1) % 7, so flag 0 sets bit 1 and flag 6 sets bit 0.
                    // Flags 0 and 6 give 2 + 1 = 3, and flags 0 to 4 give 2 + 4 + 8 + 16 + 32 =
                    // 62.
                    dayMask += (rfData.getDayMask().get(i)) ? (1 << ((i + 1) % 7)) : 0;
                }

                // A disabled card is removed from the lock. The removal is reported with the
                // card's data id both on success and on failure.
                if (rfData.getDisabled()) {
                    // Delete the rf
                    Logger.log("Deleting RF Card");
                    lockManager.deleteRfCard(lockEndpoint, rfData.getCardIdentifier(), new DeleteCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("Successfully removed RF : " + rfData.getCardIdentifier());

                            // Now that it is done
                            ExecutedCommandData data = new ExecutedCommandData();
                            data.setType("RF");
                            data.setRFCardDeviceDataId(rfData.getRFCardDeviceDataId());
                            executedCommands.add(data);

                            executeNextCommand();
                        }

                        @Override
                        public void onError(LockError2 error) {
                            Logger.log("Failed deleting RF");
                            ExecutedCommandData data = new ExecutedCommandData();
                            data.setType("RF");
                            data.setRFCardDeviceDataId(rfData.getRFCardDeviceDataId());
                            executedCommands.add(data);

                            executeNextCommand();
                        }
                    });
                } else {
                    Logger.log("Adding RF Card");
                    // Passes the in-day window bounds, each multiplied by 60, followed by the
                    // absolute start and end of validity.
                    lockManager.addRfCard(lockEndpoint, rfData.getCardIdentifier(), dayMask,
                            (int) (rfData.getStartTimeInDay() * 60), (int) (rfData.getEndTimeInDay() * 60),
                            rfData.getStartTime(), rfData.getEndTime(),
                            new CardCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.log("Successfully added RF : " + rfData.getCardIdentifier());

                                    // Now that it is done
                                    ExecutedCommandData data = new ExecutedCommandData();
                                    data.setType("RF");
                                    data.setRFCardDeviceDataId(rfData.getRFCardDeviceDataId());
                                    executedCommands.add(data);

                                    executeNextCommand();
                                }

                                @Override
                                public void onError(LockError2 error) {
                                    Logger.log("Failed adding RF");
                                    // Do nothing and go to the next one
                                    executeNextCommand();
                                }
                            });
                }
            } else if (command.getType().equals("OAC")) {
                // Handles three cases. A disabled OAC is added again with its disabled flag set.
                // An OAC with a new value has the old one deleted and the new one added, and the
                // add runs even if the delete fails. Any other OAC is added as is. Only a
                // successful add is reported, with the OAC id.
                OACData oacData = command.getOACData();
                if (oacData.getDisabled() == Boolean.TRUE) {
                    Logger.log("Disabling the OAC");
                    lockManager.addKey(lockEndpoint, oacData.getOAC(), oacData.getOACType().intValue(),
                            oacData.getStartTime(), oacData.getEndTime(), oacData.getDisabled(),
                            0, 86400, 0, new CreateCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.log("Successfully expired OAC : " + oacData.getOAC());

                                    ExecutedCommandData data = new ExecutedCommandData();
                                    data.setType("OAC");
                                    data.setOACId(oacData.getOACId());
                                    executedCommands.add(data);

                                    executeNextCommand();
                                }

                                @Override
                                public void onError(LockError2 error) {
                                    Logger.log("Failed expiring OAC");
                                    executeNextCommand();
                                }
                            });
                } else if (oacData.getNewOAC() != null) {
                    // Deleting first keeps the replaced code from staying valid alongside the new
                    // one whenever the delete succeeds.
                    Logger.log("Deleting the OAC and then adding");
                    lockManager.deleteKey(lockEndpoint, oacData.getOAC(), new PasscodeCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("Successfully deleted OAC : " + oacData.getOAC() + ". Now proceeding to add");

                            lockManager.addKey(lockEndpoint, oacData.getNewOAC(), oacData.getOACType().intValue(),
                                    oacData.getStartTime(), oacData.getEndTime(), oacData.getDisabled(),
                                    0, 86400, 0, new CreateCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Logger.log("Successfully added OAC : " + oacData.getNewOAC());

                                            ExecutedCommandData data = new ExecutedCommandData();
                                            data.setType("OAC");
                                            data.setOACId(oacData.getOACId());
                                            executedCommands.add(data);

                                            executeNextCommand();
                                        }

                                        @Override
                                        public void onError(LockError2 error) {
                                            Logger.log("Failed adding OAC");
                                            executeNextCommand();
                                        }
                                    });
                        }

                        @Override
                        public void onError(LockError2 error) {
                            Logger.log("Failed deleting OAC. Proceeding to add");
                            // Add anyway
                            lockManager.addKey(lockEndpoint, oacData.getNewOAC(), oacData.getOACType().intValue(),
                                    oacData.getStartTime(), oacData.getEndTime(), oacData.getDisabled(),
                                    0, 86400, 0, new CreateCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Logger.log("Successfully added OAC : " + oacData.getNewOAC());

                                            ExecutedCommandData data = new ExecutedCommandData();
                                            data.setType("OAC");
                                            data.setOACId(oacData.getOACId());
                                            executedCommands.add(data);

                                            executeNextCommand();
                                        }

                                        @Override
                                        public void onError(LockError2 error) {
                                            Logger.log("Failed adding OAC");
                                            executeNextCommand();
                                        }
                                    });
                        }
                    });
                } else {
                    Logger.log("Adding OAC directly");
                    // Add normally
                    lockManager.addKey(lockEndpoint, oacData.getOAC(), oacData.getOACType().intValue(),
                            oacData.getStartTime(), oacData.getEndTime(), oacData.getDisabled(),
                            0, 86400, 0, new CreateCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.log("Successfully added OAC : " + oacData.getOAC());

                                    ExecutedCommandData data = new ExecutedCommandData();
                                    data.setType("OAC");
                                    data.setOACId(oacData.getOACId());
                                    executedCommands.add(data);

                                    executeNextCommand();
                                }

                                @Override
                                public void onError(LockError2 error) {
                                    Logger.log("Failed adding OAC");
                                    executeNextCommand();
                                }
                            });
                }
            } else if (command.getType().equals("CLEAR_OAC_DB")) {
                // Wipes the whole OAC DB on the lock. The device id is reported only on success.
                ClearOACDBData clearOACDBData = command.getClearOACDBData();
                lockManager.deleteDb(lockEndpoint, CredentialType.OAC, new LogCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.log("Successfully deleted OAC DB");

                        // Now that it is done
                        ExecutedCommandData data = new ExecutedCommandData();
                        data.setType("CLEAR_OAC_DB");
                        data.setDeviceId(clearOACDBData.getDeviceId());
                        executedCommands.add(data);

                        executeNextCommand();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        Logger.log("Failed deleting OAC DB");
                        executeNextCommand();
                    }
                });
            } else if (command.getType().equals("CLEAR_RF_DB")) {
                // Same as the OAC clear, for the RF card DB.
                ClearRFDBData clearRFDBData = command.getClearRFDBData();
                lockManager.deleteDb(lockEndpoint, CredentialType.RF, new LogCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.log("Successfully deleted RF DB");

                        // Now that it is done
                        ExecutedCommandData data = new ExecutedCommandData();
                        data.setType("CLEAR_RF_DB");
                        data.setDeviceId(clearRFDBData.getDeviceId());
                        executedCommands.add(data);

                        executeNextCommand();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        Logger.log("Failed deleting RF DB");
                        executeNextCommand();
                    }
                });
            } else {
                // Skip to the next command
                executeNextCommand();
            }
        } else {
            // Queue empty: the progress snackbar is closed and the final report is sent.
            dismissSnackbar();
            Logger.log("Executed commands : " + new Gson().toJson(executedCommands));

            // No commands left to execute
            submitExecutedCommands();
        }
    }

    void prepareCommands() {
    }

    /**
     * Final report with request code 18; its success moves on to verifyDeviceRevision. With
     * nothing to report, it goes there directly.
     */
    void submitExecutedCommands() {
        if (executedCommands.size() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("AT", PreferenceStore.getInstance().getAccessToken());
            map.put("deviceId", deviceId);
            map.put("commandsData", new Gson().toJson(executedCommands));

            Logger.log("commandsData : " + new Gson().toJson(executedCommands));

            new ExecutedCommandsRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 18);
        } else {
            verifyDeviceRevision();
        }
    }

    /**
     * Only normal and SPAC locks are checked. The firmware string is read and sent with the device
     * name to ask whether an update exists (request 11, handled by handleFirmwareCheck).
     */
    void verifyDeviceRevision() {
        if (lockEndpoint.getType() == LockType.NORMAL || lockEndpoint.getType() == LockType.SPAC) {
            lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
                @Override
                public void onVersion(String firmwareVersion) {
                    showProgress();

                    Logger.log("DFI Received as : " + firmwareVersion);
                    Map<String, String> params = new HashMap<>();
                    params.put("AT", PreferenceStore.getInstance().getAccessToken());
                    params.put("deviceName", lockEndpoint.getName());
                    params.put("DFI", firmwareVersion);

                    new OtaUpdateCheckRequest().execute(params, PreferenceStore.getInstance(), HomeActivity.this, 11);
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Failed getting device revision : " + error.getMessage());
                    exitLockLogic();
                }
            });
        }
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Handles the count on the online SPAC path. With no logs, attendance is checked through
     * checkAttendanceLater. Otherwise the range is reset to start at 0 and syncLogsPending uploads
     * the next batch.
     */
    public void onNormalLogCount(int logsCount) {
        Logger.log("On logs count - Processing : " + logsCount);
        this.logsCount = logsCount;

        if (logsCount == 0) {
            Logger.log("Logs not present");
            checkAttendanceLater();
        } else {
            // Sync logs as well
            syncFrom = 0;
            syncTo = 0;
            syncLogsPending();
        }
    }


    /**
     * Entry point of each online SPAC log round and of the 2 s attendance retries. Firmware below
     * 6, including -1, cannot sync logs, so the user is told and the session moves on to the
     * command and update checks.
     */
    void fetchLogCount() {
        if (spacFirmware >= 6) {
            lockManager.getDbEntriesCount(lockEndpoint, CredentialType.LOG, new PowerCallback() {
                @Override
                public void onCount(int logsCount) {
                    onNormalLogCount(logsCount);
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Getting logs count failed : " + error.getMessage());
                }
            });
        } else {
            Logger.showToast(HomeActivity.this, "Logs will not be synced until firmware update is done", Toast.LENGTH_SHORT);
            checkFirmwareAndVerify();
        }
    }


    /**
     * For platform locks the upload starts and the lock is disconnected straight away, since the
     * upload reply (code 13) does nothing more with a platform lock.
     */
    void onOperateLogsReceived(String logs) {
        Logger.log("Operate Logs received as : " + logs);

        showProgress();
        sendDeviceLogs(logs);

        exitLockLogic();
    }

    /**
     * Offline counterpart of fetchLogCount. The count goes to onSpacLogCount; firmware below 6 or
     * a count error ends the session.
     */
    void fetchLogCountForOffline() {
        if (spacFirmware >= 6) {
            lockManager.getDbEntriesCount(lockEndpoint, CredentialType.LOG, new PowerCallback() {
                @Override
                public void onError(LockError2 error) {
                    Logger.log("Getting logs count failed : " + error.getMessage());
                    exitLockLogic();
                }

                @Override
                public void onCount(int logsCount) {
                    onSpacLogCount(logsCount);
                }
            });
        } else {
            exitLockLogic();
        }
    }

    /**
     * Runs after any successful lock or unlock. It shows the done state, closes the action timer
     * and vibrates, then reads the lock clock. If the lock is within 30 s of the phone, it goes on
     * to checkConnectivity; otherwise it first sets the lock to phone time.
     */
    public void onUnlockSuccess(boolean unlock) {
        setScanState(ScanState.ACTION_FINISHED);
        hideScanning();

        long deltaMs = TimingTracker.endTimer("TIME_FOR_ACTION");
        if (deltaMs != -1) {
            accessManager.logActionSuccess(deltaMs, pendingAction,
                    new ActionDetails(lockName, doorName, nodeName));
        }

        if (vibrator.hasVibrator()) {
            // Waits 50 ms, vibrates for 500 ms and does not repeat (-1).
            long[] pattern = {50, 500};
            vibrator.vibrate(pattern, -1);
        }

        showProgress();

        lockManager.getLockTime(lockEndpoint, new LockTimeCallback() {
            @Override
            public void onError(LockError2 error) {
                Logger.log("Get time from lock failed : " + error.getMessage());
                Logger.showToast(HomeActivity.this, "Get time from lock failed", Toast.LENGTH_SHORT);
                exitLockLogic();
            }

            @Override
            public void onTimeReceived(long unixSeconds) {
                // Keeps the lock's own reading, not the corrected time, for attendance matching.
                deviceTimestamp = unixSeconds;
                long logAddedTimestamp = (System.currentTimeMillis()) / 1000;

                Logger.log("Current timestamp in device : " + unixSeconds + " Outside : " + logAddedTimestamp);

                // For example, lock 1000 s and phone 1040 s differ by 40, which is not under 30,
                // so syncLockTime writes 1040 to the lock before the log step.
                if (Math.abs(unixSeconds - logAddedTimestamp) < 30) {
                    checkConnectivity();
                } else {
                    syncLockTime(logAddedTimestamp);
                }
            }
        });
    }

    void syncLockTime(long timestamp) {
        Logger.log("Current timestamp : " + System.currentTimeMillis() / 1000);

        lockManager.setLockTime(lockEndpoint, timestamp, new SetTimeCallback() {
            @Override
            public void onError(LockError2 error) {
                Logger.log("Set time from lock failed : " + error.getMessage());
                Logger.showToast(HomeActivity.this, "Set time from lock failed", Toast.LENGTH_SHORT);
                exitLockLogic();
            }

            @Override
            public void onSuccess() {
                checkConnectivity();
            }
        });
    }

    /**
     * Shows the ID card only when it is not already on screen, handing it the node id and the
     * access token.
     */
    void showIdCard(String nodeId) {
        if (getSupportFragmentManager().findFragmentByTag("ID_CARD_FRAGMENT") == null) {
            idCardFragment.init(nodeId, session.getAccessToken(), this);
            idCardFragment.show(getSupportFragmentManager(), "ID_CARD_FRAGMENT");
        }
    }

    /**
     * Shows the reused lock-done dialog unless it is already showing.
     */
    void showLockFragment() {
        if (getSupportFragmentManager().findFragmentByTag("LOCK_FRAGMENT") == null) {
            lockFragment
                    .show(getSupportFragmentManager(), "LOCK_FRAGMENT");
        }
    }

    /**
     * Resets the reused dialog, then sets attendance and scan views for doors whose entry device
     * is SPAC. An entry shows the scan unless the device isBTS, and never shows the exit scan. An
     * exit hides the scan and shows the exit scan only for an isEXAR entry device with no separate
     * exit device. Other doors get the reset dialog only.
     */
    void showUnlockFragment(boolean isEntry) {
        NodeInfo node = nodes.get(nodeSelected);
        DoorInfo door = nodes.get(nodeSelected).getDoorInfos().get(doorSelected);
        unlockFragment.reset();
        if (door.getInAccessDevice() != null && door.getInAccessDevice().getType().equals("SPAC")) {
            unlockFragment.setAttendanceVisible(node.getMarkAttendance());
            unlockFragment.setAttendanceState(false, false);

            if (isEntry) {
                unlockFragment.setExitScanVisible(false);
                if (door.getInAccessDevice().isBTS()) {
                    unlockFragment.setScanVisible(false);
                } else {
                    unlockFragment.setScanVisible(true);
                }
            } else {
                unlockFragment.setScanVisible(false);
                if (door.getOutAccessDevice() == null && door.getInAccessDevice().isEXAR()) {
                    unlockFragment.setExitScanVisible(true);
                } else {
                    unlockFragment.setExitScanVisible(false);
                }
            }
        }

        if (getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") == null) {
            unlockFragment
                    .show(getSupportFragmentManager(), "UNLOCK_FRAGMENT");
        }
    }

    /**
     * Common end for maintenance actions: it shows the done state, refreshes the cards and
     * disconnects. Unlike handleLockError, it does not reload nodes or restart the scan.
     */
    public void finishAction() {
        setScanState(ScanState.ACTION_FINISHED);
        hideScanning();
        exitLockLogic();
    }

    /**
     * Handles the count on the offline SPAC path. With no logs, it waits through
     * resumeOfflineSync. Otherwise syncLogsOverall reads just the newest entry to check attendance
     * locally. The lock-type check makes other types do nothing.
     */
    public void onSpacLogCount(int logsCount) {
        Logger.log("On logs count - Processing : " + logsCount);
        this.logsCount = logsCount;

        if (lockEndpoint.getType() == LockType.SPAC) {
            if (logsCount == 0) {
                Logger.log("Logs not present");
                resumeOfflineSync();
            } else {
                // Sync logs as well
                syncFrom = 0;
                syncTo = 0;
                syncLogsOverall();
            }
        }
    }

    // FRAGMENTS

    void showOperationMenu(View button) {
        // Long-press maintenance menu. Item positions in R.array.operation_types map in order to
        // PendingAction values. The setup then matches onActionClicked, except the action comes
        // from the chosen item, not the button tag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select operation")
                .setItems(R.array.operation_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopScan();

                        // With no explicit tap, the door the scan picked is used.
                        if (nodeSelected == -1) {
                            nodeSelected = closestNode;
                        }

                        if (doorSelected == -1) {
                            doorSelected = closestDoor;
                        }

                        binding.homeNewWrapper.content.entryButton.setVisibility(View.GONE);
                        binding.homeNewWrapper.content.exitButton.setVisibility(View.GONE);
                        binding.homeNewWrapper.content.actionProgress.setVisibility(View.VISIBLE);

                        pendingAction = PendingAction.UNKNOWN;

                        // An index outside 0 to 10 leaves UNKNOWN, which none of
                        // performPendingAction's branches handles.
                        if (which == 0) {
                            pendingAction = PendingAction.RESTART;
                        } else if (which == 1) {
                            pendingAction = PendingAction.SET_TIME;
                        } else if (which == 2) {
                            pendingAction = PendingAction.GET_DEVICE_VERSION;
                        } else if (which == 3) {
                            pendingAction = PendingAction.LOG_COUNT;
                        } else if (which == 4) {
                            pendingAction = PendingAction.RF_COUNT;
                        } else if (which == 5) {
                            pendingAction = PendingAction.OAC_COUNT;
                        } else if (which == 6) {
                            pendingAction = PendingAction.ADD_FINGERPRINT;
                        } else if (which == 7) {
                            pendingAction = PendingAction.SET_CONFIG;
                        } else if (which == 8) {
                            pendingAction = PendingAction.CLEAR_LOGS;
                        } else if (which == 9) {
                            pendingAction = PendingAction.SNOOZE_GOA;
                        } else if (which == 10) {
                            pendingAction = PendingAction.RESET_SNOOZE_GOA;
                        }

                        // The key is fetched only when the pressed button carries a device id tag.
                        if (button.getTag(R.string.ACTION_DEVICE_ID) != null) {
                            loadLockDetails((String) button.getTag(R.string.ACTION_DEVICE_ID));
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Both buttons open the same menu. The tag on the pressed button decides which device it
     * targets.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.active_card_entry) {
            showOperationMenu(v);
        } else if (v.getId() == R.id.active_card_exit) {
            showOperationMenu(v);
        }

        // Consumed, so the press does not also run the entry or exit action
        return true;
    }

    /**
     * Item 0 snoozes at once for SyncSettings.SYNC_PERIOD_SECONDS with no duration prompt. Item 5
     * asks for a typed reason first. Any other item uses its own label as the reason. The last two
     * cases go on to showSnoozeDialog for the duration.
     */
    void showSnoozeReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select reason")
                .setItems(R.array.snooze_operation_reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends its request with code 28, the same as the custom-duration path, so
                        // onSuccess writes snoozeUntil to the lock.
                        if (which == 0) {
                            snoozeUntil = Logger.nowSeconds() + SyncSettings.SYNC_PERIOD_SECONDS;
                            Map<String, String> map = new HashMap<>();
                            map.put("AT", PreferenceStore.getInstance().getAccessToken());
                            map.put("nodeId", nodeId);
                            map.put("deviceId", deviceId);
                            map.put("GOASnoozeTimestamp", "" + snoozeUntil);
                            map.put("reason", getResources().getStringArray(R.array.snooze_operation_reasons)[which]);

                            new SnoozeRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 28);
                        } else if (which == 5) {
                            // Cancelling here ends the action; confirming passes the typed text on
                            // as the reason.
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            final View view = getLayoutInflater()
                                    .inflate(R.layout.dialog_goa_snooze_reason, null);

                            builder
                                    .setView(view)
                                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            AppCompatEditText et = (AppCompatEditText) view.findViewById(R.id.goa_snooze_reason);
                                            final String reason = et.getEditableText()
                                                    .toString();

                                            showSnoozeDialog(reason);
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finishAction();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            showSnoozeDialog(getResources().getStringArray(R.array.snooze_operation_reasons)[which]);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for a duration in minutes, sends the snooze request (28), and lets onSuccess set the
     * lock. Cancelling or invalid input ends the action without any request.
     */
    void showSnoozeDialog(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        final View view = getLayoutInflater()
                .inflate(R.layout.dialog_custom_goa_snooze, null);

        builder
                .setView(view)
                .setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppCompatEditText et = (AppCompatEditText) view.findViewById(R.id.goa_snooze_time_minutes);
                        String minutes = et.getEditableText().toString();
                        // Only 1 to 9 digits are accepted, so empty, signed or decimal input
                        // becomes -1 and is refused. Nine digits always fit in a long.
                        long minutesToSnooze = minutes.matches("\\d{1,9}") ? Long.parseLong(minutes) : -1;

                        if (minutesToSnooze < 0) {
                            Logger.showToast(HomeActivity.this, "Enter the minutes to snooze", Toast.LENGTH_LONG);
                            finishAction();
                        } else if (minutesToSnooze > 1440) {
                            Logger.showToast(HomeActivity.this, "Max allowed duration is 1440 minutes", Toast.LENGTH_LONG);
                            finishAction();
                        } else {
                            // For example, 30 minutes gives now + 1800 s. A value of 0 passes the
                            // checks and ends the snooze at the current time.
                            snoozeUntil = Logger.nowSeconds() + 60 * minutesToSnooze;
                            Map<String, String> map = new HashMap<>();
                            map.put("AT", PreferenceStore.getInstance().getAccessToken());
                            map.put("nodeId", nodeId);
                            map.put("deviceId", deviceId);
                            map.put("GOASnoozeTimestamp", "" + snoozeUntil);
                            map.put("reason", reason);

                            new SnoozeRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 28);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        finishAction();
                    }
                });

        builder.create().show();
    }

    // OTHERS
    void showSnackbar(String message, int duration, boolean shouldUpdate) {
        // Anchors the snackbar to a visible unlock or lock dialog when there is one, otherwise to
        // the main layout, so it shows above the dialog. The local fragment variables are looked
        // up by tag and shadow the fields of the same name.
        View rootView = binding.homeNewWrapper.rootLayout;

        UnlockDoneFragment unlockFragment = (UnlockDoneFragment)
                getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT");
        LockDoneFragment lockFragment = (LockDoneFragment)
                getSupportFragmentManager().findFragmentByTag("LOCK_FRAGMENT");

        // The unlock dialog is checked first, so it wins when both dialogs are visible.
        if (unlockFragment != null && unlockFragment.isVisible()) {
            rootView = unlockFragment.getView();
        } else if (lockFragment != null && lockFragment.isVisible()) {
            rootView = lockFragment.getView();
        }

        snackbar = Snackbar.make(rootView, message,
                duration);

        // Offer a restart button to apply the downloaded update.
        if (shouldUpdate) {
            // Only the downloaded-update snackbars get this action; it installs the update.
            snackbar.setAction("RESTART", this::onRestartClicked);
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        }

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,
                R.color.snackbar_bg));
        snackbar.show();
    }

    /**
     * Used by handleInstallState to choose between updating the text and creating a new snackbar.
     */
    boolean isSnackbarShown() {
        return snackbar != null && snackbar.isShown();
    }

    void showSnackbarIndefinite(String message, int duration) {
        showSnackbar(message, duration, false);
    }

    /**
     * Installs the downloaded update through the same manager that registered the download.
     */
    private void onRestartClicked(View view) {
        // Just restart now
        appUpdateManager.completeUpdate();
    }

    void updateSnackbarText(String newText) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.setText(newText);
        }
    }

    void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Reads only the newest entry, index logsCount - 1, in local-parse mode; for example, 12 logs
     * read index 11. Nothing is uploaded or deleted on this path.
     */
    void syncLogsOverall() {
        Logger.log("Syncing logs : Overall - " + logsCount);
        syncLogsRange(logsCount - 1, logsCount - 1, true);
    }

    /**
     * Uploads at most 25 entries per batch. For example, 30 logs give syncTo 29; 29 - 0 > 24, so
     * syncTo becomes 24 and indexes 0 to 24 are read. When syncFrom is past the last index, the
     * attendance check runs instead.
     */
    void syncLogsPending() {
        Logger.log("Syncing logs : Overall - " + logsCount);
        if (syncFrom > (logsCount - 1)) {
            checkAttendanceLater();
        } else {
            syncTo = logsCount - 1;
            if ((syncTo - syncFrom) > 24) {
                syncTo = syncFrom + 25 - 1;
            }

            // At 99999 logs or more the 25-entry cap is lifted and every entry is read in one
            // batch.
            if (logsCount >= 99999) {
                syncTo = logsCount - 1;
            }
            syncLogsRange(syncFrom, syncTo, false);
        }
    }

    /**
     * Online counterpart of resumeOfflineSync. While attendance is unconfirmed on an attendance
     * node within the 10 s window, it calls fetchLogCount again every 2 s. Afterwards it reports
     * an unconfirmed result to a visible unlock dialog and moves on to checkFirmwareAndVerify.
     */
    void checkAttendanceLater() {
        Logger.log("waitAndGoToCheckAndExecuteCommands called");
        Logger.log("Mark Attendance : " + nodes.get(nodeSelected).getMarkAttendance() + " mLogsSyncStartTimestamp : " + logsSyncStart + " Current time : " + Logger.nowSeconds());

        if (!attendanceMarked && nodes.get(nodeSelected).getMarkAttendance() && Logger.nowSeconds() <= logsSyncStart + 10) {
            Logger.log("Waiting for 2 seconds before checking for logs again");

            if (attendanceRunnable == null) {
                attendanceRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fetchLogCount();
                    }
                };
            }

            uiHandler.postDelayed(attendanceRunnable, 2000);
        } else {
            if (!attendanceMarked && nodes.get(nodeSelected).getMarkAttendance() && Logger.nowSeconds() > logsSyncStart + 10) {
                if (getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") != null) {
                    unlockFragment.setAttendanceState(false, true);
                }
            }
            checkFirmwareAndVerify();
        }
    }

    /**
     * Works in two modes. With isOnlineSync false, it shows progress, reads size entries starting
     * at index 0 and uploads them for deletion later. With isOnlineSync true, it reads exactly
     * from to to, checks each entry for this user's attendance, and hands over to
     * resumeOfflineSync without any upload or delete.
     */
    void syncLogsRange(int from, int to, boolean isOnlineSync) {
        Logger.log("Syncing logs from index " + from + " to " + to);
        int size = to - from + 1;

        // Only feeds the snackbar text. 25 entries show 6 requests, and anything below 4 entries
        // shows 1.
        int expectedRequestCount = size / 4;
        if (expectedRequestCount == 0) {
            expectedRequestCount = 1;
        }

        if (!isOnlineSync) {
            showSnackbarIndefinite(getString(R.string.syncing_logs_range, size, logsCount, expectedRequestCount), Snackbar.LENGTH_INDEFINITE);
        }

        // The upload mode reads from 0 because earlier batches were already deleted from the lock.
        lockManager.getDbEntries(lockEndpoint, CredentialType.LOG, isOnlineSync ? from : 0, isOnlineSync ? to : (to - from), new StringCallback() {
            @Override
            public void onResult(String logs) {
                Logger.log("Logs size : " + logs.length());
                Logger.logVerbose("Logs received as : " + logs);

                if (!isOnlineSync) {
                    dismissSnackbar();
                }

                // The entries arrive as a JSON array, and each object is parsed into a proto log
                // entry so its fields can be compared.
                if (isOnlineSync) {
                    try {
                        JSONArray array = new JSONArray(logs);
                        for (int i = 0; i < array.length(); ++i) {
                            try {
                                ProtoDB.dblogentry.Builder logEntryBuilder = ProtoDB.dblogentry.newBuilder();
                                JSONObject thisObject = array.getJSONObject(i);
                                // ignoringUnknownFields lets entries with extra fields still
                                // parse. An entry that fails is skipped on its own and the loop
                                // continues.
                                JsonFormat.parser().ignoringUnknownFields().merge(thisObject.toString(), logEntryBuilder);
                                ProtoDB.dblogentry logEntry = logEntryBuilder.build();

                                // Attendance is marked when the lock logged a successful event for this user right after the action
                                if (((logEntry.getEvt()
                                        .getNumber() == 250 || logEntry.getEvt()
                                        .getNumber() == 240)
                                        && logEntry.getErrCode()
                                        .getNumber() == 0 && session.getCustomUserId() == Logger.extractUserId(logEntry.getBuffer())
                                        && Math.abs(deviceTimestamp - logEntry.getT().getT()) < 15)) {
                                    Logger.log("Showing attendance as marked to user");
                                    attendanceMarked = true;
                                    if (getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") != null) {
                                        unlockFragment.setAttendanceState(true, false);
                                    }
                                }

                                Logger.log("Log " + (i + 1) + " - Evt : " + logEntry.getEvt()
                                        .getNumber() + " Temp : " + logEntry.getTemperature() + " Err : " + logEntry.getErrCode()
                                        .getNumber());
                            } catch (InvalidProtocolBufferException e) {
                                Logger.log("Failed parsing log into proto back : " + e.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached whether or not parsing succeeded, so the retry window still decides
                    // when the session ends.
                    resumeOfflineSync();
                } else {
                    sendDeviceLogs(logs);
                }
            }

            @Override
            public void onError(LockError2 error) {
                Logger.showToast(HomeActivity.this, "Failed fetching logs, exiting", Toast.LENGTH_SHORT);
                exitLockLogic();
                dismissSnackbar();
            }
        });
    }

    /**
     * Final step of every session path and of onStop; it is safe to call when no session is
     * running. It clears busy, stops a scan that may still be running, cancels pending attendance
     * retries, and disconnects from the lock.
     */
    void exitLockLogic() {
        Logger.log("lockExitLogic called");

        busy = false;

        // Stopping is needed only in states where startScanning may still be active.
        if (scanState == ScanState.SCAN_INITIATED
                || scanState == ScanState.SCAN_FAILED
                || scanState == ScanState.SCAN_TIMEDOUT
                || scanState == ScanState.SCANNING_ONGOING) {
            stopScan();
        }

        // Without this, a retry posted 2 s earlier could start lock calls after the session ended.
        uiHandler.removeCallbacks(attendanceRunnable);
        uiHandler.removeCallbacks(offlineSyncRunnable);

        // Disconnect from lock service
        if (lockManager != null) {
            Logger.log("lockExitLogic : Disconnecting from device");
            lockManager.cleanup();
        }
    }

    /**
     * Starts an action from an entry or exit button. It stops scanning so readings no longer move
     * the selection, and it falls back to the closest node and door when nothing was tapped. It
     * then reads the action and device id from the tags set by renderSelectedNode.
     */
    void onActionClicked(View view) {
        stopScan();

        if (nodeSelected == -1) {
            nodeSelected = closestNode;
        }

        if (doorSelected == -1) {
            doorSelected = closestDoor;
        }

        binding.homeNewWrapper.content.actionProgress.setVisibility(View.VISIBLE);
        pendingAction = PendingAction.UNKNOWN;

        // pendingAction is set before loadLockDetails, because initLock reads it as soon as the
        // device key arrives.
        if (view.getTag(R.string.ACTION_TO_DO) != null) {
            pendingAction = (PendingAction) view.getTag(R.string.ACTION_TO_DO);
        }

        if (view.getTag(R.string.ACTION_DEVICE_ID) != null) {
            loadLockDetails((String) view.getTag(R.string.ACTION_DEVICE_ID));
        }
    }

    /**
     * Returns true when no node can be resolved, or when the node's access window is closed. In
     * the second case a dialog explains why.
     */
    boolean isNodeInaccessible() {
        // Check if the current node is accessible
        int selectedNodeId = nodeSelected == -1 ? closestNode : nodeSelected;
        if (selectedNodeId == -1) {
            return true;
        }

        if (!nodes.get(selectedNodeId).isAccessibleNow()) {
            // Send a dialog stating the same
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setTitle(getString(R.string.out_of_access_duration_title));
            alertDialog.setMessage(getString(R.string.out_of_access_duration_description));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        } });
            alertDialog.show();
            return true;
        }

        return false;
    }

    /**
     * Routes taps on the screen's buttons and status wrappers. While busy is set, actions that
     * would start a new lock session are refused.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_done_wrapper:
                // The done screen goes back to scanning only after the session has ended.
                if (!busy) {
                    reinitialize();
                } else {
                    Logger.showToast(this, "Please wait while BLE activity is going on...", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.scanned_no_devices_wrapper:
            case R.id.scanning_failed_to_start_wrapper:
                // Both retry wrappers run the location and Bluetooth checks again before a new
                // scan.
                requestLocationSettings(new BleReadyCallback() {
                    @Override
                    public void onBleReady() {
                        startScan();
                    }
                });
                break;
            case R.id.img_navBar:
                binding.drawerLayout.openDrawer(3);
                break;
            case R.id.active_card_entry:
                if (isNodeInaccessible()) {
                    return;
                }

                if (!busy) {
                    // The pressed button is hidden so it cannot be pressed twice while the key
                    // request runs.
                    binding.homeNewWrapper.content.entryButton.setVisibility(View.GONE);
                    onActionClicked(view);
                } else {
                    Logger.showToast(this, "Please wait while BLE activity is going on...", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.active_card_exit:
                if (isNodeInaccessible()) {
                    return;
                }

                if (!busy) {
                    binding.homeNewWrapper.content.exitButton.setVisibility(View.GONE);
                    onActionClicked(view);
                } else {
                    Logger.showToast(this, "Please wait while BLE activity is going on...", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.id_card:
                int selectedNodeId = nodeSelected == -1 ? closestNode : nodeSelected;

                if (selectedNodeId != -1) {
                    showIdCard(nodes.get(selectedNodeId).getNodeId());
                }
                break;
            case R.id.invite_visitor:
                Intent intent = new Intent(HomeActivity.this, DashboardActivity.class);
                intent.putExtra("INVITE_VISITOR", true);

                selectedNodeId = nodeSelected == -1 ? closestNode : nodeSelected;

                intent.putExtra("NODE_ID", nodes.get(selectedNodeId).getNodeId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * If the backend reports an update, a dialog offers a firmware download. The dialog is shown
     * only while the screen is at least RESUMED; otherwise the session ends. Choosing Later ends
     * the session. Choosing OK deletes old archives in the cache dir and downloads the new ones.
     * Without an update, the session ends.
     */
    private void handleFirmwareCheck(Object result) {
        OTAUpdateCheckResponse response = (OTAUpdateCheckResponse) result;
        if (response.getUpdateNeeded()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.dfu_alert_title));
            alertDialog.setMessage(getString(R.string.dfu_alert_content));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitLockLogic();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String appUrl = response.getAppUrl();
                    String bootloaderUrl = response.getBootloaderUrl();
                    Downloader.initialize(getApplicationContext());
                    Logger.log("Absolute Path : " + getCacheDir().getAbsolutePath());
                    Logger.log("Path : " + getCacheDir().getPath());
                    Logger.log("appURL : " + appUrl);
                    // Stale archives are removed first, so the download writes fresh files under
                    // the same names. delete returns false when a file did not exist, and that is
                    // only logged.
                    File appFile = new File(getCacheDir(), "app.zip");
                    File bootloaderFile = new File(getCacheDir(), "bootloader.zip");
                    Logger.log("Deleted app.zip : " + appFile.delete() + " bootloader.zip : " + bootloaderFile.delete());
                    downloadFirmware(bootloaderUrl, appUrl);
                }
            });
            // Showing a dialog on a stopped activity can fail, so the update is put off by ending
            // the session instead.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                alertDialog.show();
            } else {
                exitLockLogic();
            }
        } else {
            Logger.log("No update of firmware needed");
            dismissSnackbar();
            exitLockLogic();
        }
    }

    /**
     * Starts a lock session from the device key. busy is set here and cleared only by
     * exitLockLogic. Both firmware numbers are reset so values from the last lock cannot carry
     * over. Only the three known lock types build an endpoint and run the pending action.
     */
    private void initLock(Object result) {
        busy = Boolean.TRUE;
        Logger.log("Initializing lock using response received");
        deviceKey = (DeviceKey) result;
        spacFirmware = -1;
        nlFirmware = -1;
        // A reply without a lock type starts no action.
        if (deviceKey.getLockType() != null) {
            if (deviceKey.getLockType().equals("NORMAL_LOCK")) {
                Logger.log("Lock Type set as NORMAL");
                lockEndpoint = new LockEndpoint(LockType.NORMAL, deviceKey.getName(), deviceKey.getMAC(), deviceKey.getLockKey(), deviceKey.getSecretKey());
                lockName = deviceKey.getName();
                performPendingAction();
            } else if (deviceKey.getLockType().equals("PLATFORM_LOCK")) {
                Logger.log("Lock Type set as PLATFORM");
                lockEndpoint = new LockEndpoint(LockType.PLATFORM, deviceKey.getName(), deviceKey.getMAC(), deviceKey.getLockKey(), null);
                lockName = deviceKey.getName();
                performPendingAction();
            } else if (deviceKey.getLockType().equals("SPAC")) {
                Logger.log("Lock Type set as SPAC");
                // A SPAC endpoint is built from the AES communication key and the unlock key
                // instead of the lock key and secret key.
                lockEndpoint = new LockEndpoint(deviceKey.getName(), deviceKey.getMAC(), deviceKey.getKeyAESCommunication(), deviceKey.getUnlockKey());
                lockName = deviceKey.getName();
                performPendingAction();
            }
        }
    }

    /**
     * Fetches the access list with skipLocalData set; the reply (code 9) reloads everything.
     */
    void onRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("AT", session.getAccessToken());
        map.put("skipLocalData", "true");
        new AccessListRequest().execute(map, session, this, 9);
    }

    /**
     * Registers both the entry and exit device of every door under its name. Each also gets its
     * action RSSI as the eligibility threshold. Doors without a device are skipped.
     */
    void indexDevices() {
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo node = nodes.get(i);
            for (int j = 0; j < node.getDoorInfos().size(); j++) {
                DoorInfo door = node.getDoorInfos().get(j);
                if (door.getInAccessDevice() != null) {
                    nodeIndexByDevice.put(door.getInAccessDevice().getName(), i);
                    doorIndexByDevice.put(door.getInAccessDevice().getName(), j);
                    latencyTracker.setThreshold(door.getInAccessDevice().getName(), door.getInAccessDevice().getActionRSSI());
                }
                if (door.getOutAccessDevice() != null) {
                    nodeIndexByDevice.put(door.getOutAccessDevice().getName(), i);
                    doorIndexByDevice.put(door.getOutAccessDevice().getName(), j);
                    latencyTracker.setThreshold(door.getOutAccessDevice().getName(), door.getOutAccessDevice().getActionRSSI());
                }
            }
        }
    }

    /**
     * Rebuilds one card per node. Tapping a card pins that node and clears the door choice, so the
     * scan then picks the closest door within that node only. The card's timer logs how long
     * manual selection took.
     */
    void renderNodeCards() {
        binding.homeNewWrapper.nodeSection.nodeContainer.removeAllViews();
        nodeCards.clear();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, (int) Logger.dpToPx(5.0F), 0, (int) Logger.dpToPx(5.0F));
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo node = nodes.get(i);
            CardView card = (CardView) LayoutInflater.from(this)
                    .inflate(R.layout.node_card_minimized, binding.homeNewWrapper.nodeSection.nodeContainer, false);
            int index = i;
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        long deltaMs = TimingTracker.endTimer("TIME_FOR_MANUAL_SELECTION_DEVICE");
                        if (deltaMs != -1) {
                            accessManager.logManualSelection(deltaMs);
                        }
                        // closestNode is set too, so renders before the next reading already show
                        // this node.
                        nodeSelected = index;
                        closestNode = index;
                        doorSelected = -1;
                        closestDoor = -1;
                        Logger.log("softSelectedDoorIndex set as -1");
                        selectedDoorId = null;
                        refreshSelection();
                    } else {
                        Logger.showToast(HomeActivity.this, "Please wait while BLE activity is going on...", Toast.LENGTH_SHORT);
                    }
                }
            });
            ((TextView) card.findViewById(R.id.node_name)).setText(node.getName());
            binding.homeNewWrapper.nodeSection.nodeContainer.addView(card, params);
            nodeCards.add(card);
        }
    }

    /**
     * The order matters. The closest indexes are computed first, then the state render (which
     * draws the node while scanning), then the card colours from the new indexes.
     */
    void refreshSelection() {
        updateClosestSelection();
        setScanState(scanState);
        renderCardColors();
    }

    /**
     * Resets every selection index, card list and device map, then rebuilds them from the
     * session's access list. Without a cached list, the activity finishes and StartActivity opens
     * on top of a cleared stack.
     */
    void loadNodes() {
        nodeSelected = -1;
        closestNode = -1;
        doorSelected = -1;
        closestDoor = -1;
        lastNodeId = null;
        selectedDoorId = null;
        nodeCards = new ArrayList<>();
        doorCards = new ArrayList<>();
        latencyTracker = new DeviceLatencyTracker();
        nodeIndexByDevice = new HashMap<>();
        doorIndexByDevice = new HashMap<>();
        // Read from the session, not the network, so this stays fast and can run on every onStart.
        AccessListResponse response = session.getAccessList();
        if (response == null) {
            Logger.log("Nodeslist is empty, going back to start activity");
            finish();
            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            nodes = new ArrayList<>(response.getNodes());
            Logger.log("Data retrieved as : " + new Gson().toJson(nodes));
            indexDevices();
            renderNodeCards();
            scanKey = "";
            scanRssi = -1000;
        }
    }

    /**
     * Full reset: it reloads nodes, stops any scan, and starts a new one once location and
     * Bluetooth are ready.
     */
    void reinitialize() {
        Logger.log("Reiniting : Testing");
        loadNodes();
        stopScan();
        requestLocationSettings(new BleReadyCallback() {
            @Override
            public void onBleReady() {
                startScan();
            }
        });
    }

    /**
     * Clearing lastNodeId and selectedDoorId forces renderSelectedNode to rebuild the door list
     * and buttons on the next render.
     */
    void hideScanning() {
        binding.homeNewWrapper.content.actionProgress.setVisibility(View.GONE);
        lastNodeId = null;
        selectedDoorId = null;
        refreshSelection();
    }

    /**
     * Writes the backend device settings to a SPAC lock in one setConfiguration call. The
     * temperatures in F are unboxed with intValue. Any other device type fails with
     * OPERATION_NOT_SUPPORTED through handleLockError, which also restarts the scan.
     */
    void applyDeviceSettings(DeviceSettingsResponse response) {
        if (response.getType().equals("SPAC")) {
            KeyInfo keyInfo = new KeyInfo();
            keyInfo.masterPassword = response.getMasterPassword();
            keyInfo.keyBaseUnlock = response.getKeyBaseUnlock();
            keyInfo.keyAESCommunication = response.getKeyAESCommunication();
            keyInfo.keyAESUnlock = response.getKeyAESUnlock();
            keyInfo.keyOAC = response.getKeyOAC();
            keyInfo.tzPolarity = response.getTZPolatiry();
            keyInfo.tzHour = response.getTZHour();
            keyInfo.tzMin = response.getTZMin();
            keyInfo.bac = response.getBac();
            keyInfo.bts = response.getBts();
            keyInfo.aith = response.getAith();
            keyInfo.bps = response.getBps();
            keyInfo.ea = response.getEa();
            keyInfo.goa = response.getGoa();
            keyInfo.goad = response.getGoad();
            keyInfo.ud = response.getUd();
            keyInfo.ufd = response.getUfd();
            keyInfo.tsd = response.getTsd();
            keyInfo.tsi = response.getTsi();
            keyInfo.tsc = response.getTsc();
            keyInfo.pswd = response.getPswd();
            keyInfo.eswd = response.getEswd();
            keyInfo.minTemp = response.getMinTemp();
            keyInfo.maxTemp = response.getMaxTemp();
            keyInfo.tempThreshold = response.getTempThreshold();
            keyInfo.restartPassword = response.getRestartPassword();
            keyInfo.lrd = response.getLrd();
            keyInfo.ptd = response.getPtd();
            keyInfo.minTempF = response.getMinTempF().intValue();
            keyInfo.maxTempF = response.getMaxTempF().intValue();
            keyInfo.tempThresholdF = response.getTempThresholdF().intValue();
            keyInfo.keyAESCommunicationESP = response.getKeyAESCommunicationESP();
            // Sets the apply flag for each of the seven fields that have one, so those values are
            // written along with the base settings.
            keyInfo.applyRestartPassword = true;
            keyInfo.applyLrd = true;
            keyInfo.applyPtd = true;
            keyInfo.applyMinTempF = true;
            keyInfo.applyMaxTempF = true;
            keyInfo.applyTempThresholdF = true;
            keyInfo.applyKeyAESCommunicationESP = true;
            lockManager.setConfiguration(lockEndpoint, keyInfo, new LockResultCallback() {
                @Override
                public void onSuccess() {
                    Logger.log("Successfully configured SPAC device");
                    Logger.showToast(HomeActivity.this, "Successfully configured SPAC device", Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Failed configuring device");
                    Logger.showToast(HomeActivity.this, "Failed configuring the device", Toast.LENGTH_LONG);
                    handleLockError(error);
                }
            });
        } else {
            Logger.showToast(this, "Invalid device type for setting config", Toast.LENGTH_LONG);
            handleLockError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    /**
     * Paints the seven day markers, Monday to Sunday, from list indexes 0 to 6. A null list paints
     * all of them inactive. A non-null list must have at least seven entries.
     */
    void renderDaysOfWeek(List<Boolean> daysOfWeek) {
        if (daysOfWeek == null) {
            binding.homeNewWrapper.content.dayMonday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayTuesday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayWednesday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayThursday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayFriday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.daySaturday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.daySunday.setBackgroundResource(R.drawable.dayofweek_bg_inactive);
        } else {
            binding.homeNewWrapper.content.dayMonday.setBackgroundResource(daysOfWeek.get(0)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayTuesday.setBackgroundResource(daysOfWeek.get(1)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayWednesday.setBackgroundResource(daysOfWeek.get(2)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayThursday.setBackgroundResource(daysOfWeek.get(3)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.dayFriday.setBackgroundResource(daysOfWeek.get(4)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.daySaturday.setBackgroundResource(daysOfWeek.get(5)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
            binding.homeNewWrapper.content.daySunday.setBackgroundResource(daysOfWeek.get(6)
                    ? R.drawable.dayofweek_bg_active : R.drawable.dayofweek_bg_inactive);
        }
    }

    /**
     * Obtains the shared manager through getInstance with the application context, not the
     * activity.
     */
    void setupLockManager() {
        Logger.log("setupLockManager()");
        lockManager = CompositeLockManager.getInstance(getApplicationContext());
    }

    /**
     * Handles backend failures by request code. Session steps end the session; maintenance
     * requests end the action; a failed refresh only stops the spinner. After the switch, the
     * error type adds a toast, or hands an expired session to handleSessionExpired.
     */
    @Override
    public void onError(int errorType, int requestCode, String message) {
        hideProgress();
        switch (requestCode) {
            case 9:
                binding.homeNewWrapper.nodeSection.swipeRefresh.setRefreshing(false);
                Logger.showToast(this, "Refreshing data failed", Toast.LENGTH_SHORT);
                break;
            // A failure in the command loop ends the session; the commands still pending are not
            // run.
            case 17:
            case 18:
            case 21:
                exitLockLogic();
                break;
            // A failed key fetch or maintenance request ends the action and shows the done state.
            case 10:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                finishAction();
                break;
            case 11:
                Logger.log("Checking if firmware update needed failed");
                exitLockLogic();
                break;
            case 12:
                Logger.log("Updating latest firmware name to backend failed");
                exitLockLogic();
                break;
            case 13:
                Logger.log("Syncing Logs failed : " + message);
                if (errorType == ErrorCodes.NO_INTERNET) {
                    showSnackbarIndefinite(getString(R.string.syncing_logs_error_internet), Snackbar.LENGTH_LONG);
                } else {
                    showSnackbarIndefinite(getString(R.string.syncing_logs_error_backend), Snackbar.LENGTH_LONG);
                }
                exitLockLogic();
                break;
            default:
                break;
        }

        // Runs for every request code, so the user sees the message even when the case above
        // already showed a snackbar.
        if (errorType == ErrorCodes.NO_INTERNET) {
            Logger.showToast(this, message, Toast.LENGTH_SHORT);
        } else if (errorType == ErrorCodes.SERVER_ERROR) {
            Logger.showToast(this, "Error : " + message, Toast.LENGTH_SHORT);
        } else if (errorType == ErrorCodes.SESSION_EXPIRED) {
            handleSessionExpired();
        }
    }

    /**
     * Deletes indexes 0 to lastIndex from the SPAC log DB. On success, fetchLogCount reads the new
     * count, and onNormalLogCount starts the next range at 0 again. A delete error stops log sync
     * and moves on to the command and update checks.
     */
    void clearLogsRange(int lastIndex) {
        Logger.log("Clearing " + (lastIndex + 1) + " number of logs");
        lockManager.deleteDbEntries(lockEndpoint, CredentialType.LOG, 0, lastIndex, new RecordCallback() {
            @Override
            public void onSuccess() {
                Logger.log("Cleared " + (lastIndex + 1) + " logs");
                // onNormalLogCount sets syncFrom back to 0 before the next batch.
                syncFrom = syncTo + 1;
                fetchLogCount();
            }

            @Override
            public void onError(LockError2 error) {
                Logger.log("Clearing logs failed");
                checkFirmwareAndVerify();
            }
        });
    }

    /**
     * Hides every status wrapper that does not belong to the new state, then shows the one that
     * does. The two scanning states draw the selected node instead of a wrapper. A log line is
     * written only when the state really changes.
     */
    void setScanState(ScanState state) {
        if (scanState != state) {
            Logger.log("State changed to : " + state.toString());
        }
        scanState = state;
        if (state != ScanState.SCAN_NOT_STARTED) {
            binding.homeNewWrapper.content.scanNotStartedWrapper.setVisibility(View.GONE);
        }
        // The scanning wrappers are hidden here; renderSelectedNode shows the right one again when
        // scanning.
        if (scanState != ScanState.SCAN_INITIATED && scanState != ScanState.SCANNING_ONGOING) {
            Logger.log("Hiding scanningOngoingWrapper 1");
            binding.homeNewWrapper.content.scanningOngoingWrapper.setVisibility(View.GONE);
            binding.homeNewWrapper.content.scanningSearchWrapper.setVisibility(View.GONE);
        }
        if (scanState != ScanState.SCAN_TIMEDOUT) {
            binding.homeNewWrapper.content.scannedNoDevicesWrapper.setVisibility(View.GONE);
        }
        if (scanState != ScanState.SCAN_FAILED) {
            binding.homeNewWrapper.content.scanningFailedWrapper.setVisibility(View.GONE);
        }
        if (scanState != ScanState.ACTION_FINISHED) {
            binding.homeNewWrapper.content.actionDoneWrapper.setVisibility(View.GONE);
        }
        if (scanState == ScanState.SCAN_NOT_STARTED) {
            binding.homeNewWrapper.content.scanNotStartedWrapper.setVisibility(View.VISIBLE);
        } else if (scanState == ScanState.SCAN_INITIATED || scanState == ScanState.SCANNING_ONGOING) {
            renderSelectedNode();
        } else if (scanState == ScanState.SCAN_TIMEDOUT) {
            binding.homeNewWrapper.content.scannedNoDevicesWrapper.setVisibility(View.VISIBLE);
        } else if (scanState == ScanState.SCAN_FAILED) {
            binding.homeNewWrapper.content.scanningFailedWrapper.setVisibility(View.VISIBLE);
        } else if (scanState == ScanState.ACTION_FINISHED) {
            binding.homeNewWrapper.content.actionDoneWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the new firmware string after the update and reports it with request code 12; that
     * reply ends the session. It relies on the snackbar that downloadAppFirmware showed.
     */
    @Override
    public void onDfuCompleted() {
        Logger.log("DFU Finished");
        snackbar.setText(getString(R.string.dfu_finished));
        snackbar.setDuration(-1);
        showProgress();
        lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
            @Override
            public void onVersion(String firmwareVersion) {
                Map<String, String> map = new HashMap<>();
                map.put("AT", PreferenceStore.getInstance().getAccessToken());
                map.put("deviceId", deviceId);
                map.put("DFI", firmwareVersion);
                new UpdateDfiRequest().execute(map, PreferenceStore.getInstance(), HomeActivity.this, 12);
            }

            @Override
            public void onError(LockError2 error) {
                Logger.log("Failed to fetch firmware version from device after DFU");
            }
        });
    }

    /**
     * Writes progress into the snackbar shown when the download finished.
     */
    @Override
    public void onDfuProgress(int currentPart, int totalParts, int percent) {
        Logger.log("DFU Progress : " + percent);
        snackbar.setText(getString(R.string.dfu_progress, currentPart, totalParts, percent));
    }

    /**
     * Downloads the app archive into the cache dir. It then starts the DFU with the paths of the
     * archives whose URLs were given. The update starts only while the screen is at least RESUMED;
     * a failed download ends the session.
     */
    void downloadAppFirmware(String bootloaderUrl, String appUrl) {
        Downloader.download(appUrl, getCacheDir().getAbsolutePath(), "app.zip").build().start(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Logger.log("Firmware download finished");
                showSnackbarIndefinite(getString(R.string.dfu_started), Snackbar.LENGTH_INDEFINITE);
                // A null URL gives a null path, so only the archives that were downloaded are
                // passed on.
                String bootloaderPath = bootloaderUrl != null ? getCacheDir().getAbsolutePath() + "/bootloader.zip" : null;
                String appPath = appUrl != null ? getCacheDir().getAbsolutePath() + "/app.zip" : null;
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    lockManager.startFirmwareUpdate(lockEndpoint, bootloaderPath, appPath, HomeActivity.this, new ConfigCallback() {
                        @Override
                        public void onError(LockError2 error) {
                            Logger.log("Failed to start DFU : " + error.getMessage());
                        }
                    });
                } else {
                    Logger.log("App in background. Skipping DFU");
                }
            }

            @Override
            public void onError(DownloadError error) {
                Logger.log("Error in downloading bootloader : " + error.getDescription());
                exitLockLogic();
            }
        });
    }

    /**
     * Shows the error in the existing snackbar and ends the session.
     */
    @Override
    public void onDfuError(int errorCode, String message) {
        Logger.log("DFU Error Code: " + errorCode + " Message : " + message);
        snackbar.setText(getString(R.string.dfu_error, message));
        snackbar.setDuration(-1);
        exitLockLogic();
    }

    /**
     * When there is a bootloader URL, that archive downloads first and the app archive follows
     * from its callback. A failure at either step ends the session.
     */
    void downloadFirmware(String bootloaderUrl, String appUrl) {
        if (bootloaderUrl == null) {
            downloadAppFirmware(bootloaderUrl, appUrl);
        } else {
            Downloader.download(bootloaderUrl, getCacheDir().getAbsolutePath(), "bootloader.zip").build().start(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Logger.log("Bootloader download finished");
                    downloadAppFirmware(bootloaderUrl, appUrl);
                }

                @Override
                public void onError(DownloadError error) {
                    Logger.log("Error in downloading bootloader : " + error.getDescription());
                    exitLockLogic();
                }
            });
        }
    }

    /**
     * Starts a scan and two checks. At 5 s, if no device has moved the state past SCAN_INITIATED,
     * the scan fails. At 10 s, if devices were seen but no door was chosen, the scan times out.
     * For example, a device reported at 3 s moves the state to ongoing, so the 5 s check does
     * nothing.
     */
    void startScan() {
        lastNodeId = null;
        selectedDoorId = null;
        TimingTracker.startTimer("TIME_FOR_FIRST_BLE_DEVICE");
        TimingTracker.startTimer("TIME_FOR_FIRST_UASP_DEVICE");
        TimingTracker.startTimer("TIME_FOR_MANUAL_SELECTION_DEVICE");
        accessManager.logScanStart();
        lockManager.startScanning(new ScanCallback() {
            @Override
            public void onError(LockError2 error) {
                Logger.log("Starting Scan Failed : " + error.getMessage());
                scanState = ScanState.SCAN_FAILED;
            }

            @Override
            public void onLockFound(String deviceName, String deviceAddress, int rssi, String deviceType, int major, int minor, int txPower) {
                HomeActivity.this.onDeviceFound(deviceName, deviceAddress, rssi, deviceType, major, minor);
            }
        });
        setScanState(ScanState.SCAN_INITIATED);
        // Give up if no device was reported shortly after starting
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanState == ScanState.SCAN_INITIATED) {
                    exitLockLogic();
                    setScanState(ScanState.SCAN_FAILED);
                }
            }
        }, 5000);
        // Stops when readings arrived but none led to a door within 10 s of the start.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanState == ScanState.SCANNING_ONGOING && closestDoor == -1) {
                    exitLockLogic();
                    setScanState(ScanState.SCAN_TIMEDOUT);
                }
            }
        }, 10000);
        // Resets the scan fields at every start.
        scanKey = "";
        scanRssi = -1000;
    }

    /**
     * Asks for the queued commands of this device; handleCommandsToExecute takes the reply (code
     * 17).
     */
    void fetchCommandsToExecute() {
        Map<String, String> map = new HashMap<>();
        map.put("AT", PreferenceStore.getInstance().getAccessToken());
        map.put("deviceId", deviceId);
        new CommandsToExecuteRequest().execute(map, PreferenceStore.getInstance(), this, 17);
    }

    /**
     * Runs the pending action on the endpoint built by initLock and starts the action timer that
     * later success or failure closes. Lock and unlock send the user code; SPAC entry and exit go
     * through controlLockViaPlatform. Fingerprint, config and snooze actions first go to the
     * backend. Every branch ends in finishAction, onUnlockSuccess or handleLockError.
     */
    void performPendingAction() {
        Logger.log("Action to do : " + pendingAction.toString());
        TimingTracker.startTimer("TIME_FOR_ACTION");
        accessManager.logActionStart(pendingAction, new ActionDetails(lockName, doorName, nodeName));
        int userCode = PreferenceStore.getInstance().getCustomUserId();
        // For example, 500123 is sent as 123. Values of 500000 or less are sent unchanged.
        if (userCode > 500000) {
            userCode -= 500000;
        }
        if (pendingAction == PendingAction.UNLOCK) {
            Logger.log("Unlocking the lock");
            lockManager.controlLock(lockEndpoint, LockAction.UNLOCK, userCode, new ActionCallback() {
                @Override
                public void onSuccess() {
                    showUnlockFragment(true);
                    onUnlockSuccess(true);
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.LOCK) {
            Logger.log("Locking the lock");
            lockManager.controlLock(lockEndpoint, LockAction.LOCK, userCode, new ActionCallback() {
                @Override
                public void onSuccess() {
                    showLockFragment();
                    onUnlockSuccess(false);
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.UNLOCK_ENTRY) {
            Logger.log("Unlock entry the lock");
            lockManager.controlLockViaPlatform(lockEndpoint, LockAction.UNLOCK_ENTRY, new ActionCallback() {
                @Override
                public void onSuccess() {
                    // An entry command sent to the door's exit device counts as an exit
                    boolean isEntry;
                    if (nodes.get(nodeSelected) != null) {
                        DeviceInfo outAccessDevice = nodes.get(nodeSelected).getDoorInfos()
                                .get(doorSelected).getOutAccessDevice();
                        // deviceId came from the tapped button's tag, so matching it against the
                        // door's exit device shows which of the two devices was used.
                        if (outAccessDevice != null && outAccessDevice.getDeviceId().equals(deviceId)) {
                            isEntry = false;
                        } else {
                            isEntry = true;
                        }
                    } else {
                        isEntry = true;
                    }
                    showUnlockFragment(isEntry);
                    onUnlockSuccess(true);
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.UNLOCK_EXIT) {
            Logger.log("Unlock exit the lock");
            lockManager.controlLockViaPlatform(lockEndpoint, LockAction.UNLOCK_EXIT, new ActionCallback() {
                @Override
                public void onSuccess() {
                    showUnlockFragment(false);
                    onUnlockSuccess(true);
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.RESTART) {
            Logger.log("Restart the lock");
            Logger.showToast(this, "Restarting device... Please restart your app after the beep to connect again", Toast.LENGTH_LONG);
            lockManager.restartDevice(lockEndpoint, new LockCallback() {
                @Override
                public void onSuccess() {
                    Logger.showToast(HomeActivity.this, "Restart success. You must hear a beep sound now", Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.SET_TIME) {
            Logger.log("Set time on the lock");
            // One timestamp is used for both the lock and the toast, so the message shows exactly
            // the value written.
            long currentTimeMs = System.currentTimeMillis();
            lockManager.setLockTime(lockEndpoint, currentTimeMs / 1000L, new SetTimeCallback() {
                @Override
                public void onSuccess() {
                    Logger.showToast(HomeActivity.this, "Set time successfully as : " + Logger.formatTimestamp(currentTimeMs / 1000L), Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.GET_DEVICE_VERSION) {
            Logger.log("Get device revision");
            lockManager.getFirmwareVersion(lockEndpoint, new FirmwareCallback() {
                @Override
                public void onVersion(String firmwareVersion) {
                    Logger.showToast(HomeActivity.this, firmwareVersion, Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.LOG_COUNT) {
            Logger.log("Fetching logs count");
            lockManager.getDbEntriesCount(lockEndpoint, CredentialType.LOG, new PowerCallback() {
                @Override
                public void onCount(int count) {
                    Logger.showToast(HomeActivity.this, "Logs count : " + count, Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.RF_COUNT) {
            Logger.log("Fetching RF count");
            lockManager.getDbEntriesCount(lockEndpoint, CredentialType.RF, new PowerCallback() {
                @Override
                public void onCount(int count) {
                    Logger.showToast(HomeActivity.this, "RF count : " + count, Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.OAC_COUNT) {
            Logger.log("Fetching OAC count");
            lockManager.getDbEntriesCount(lockEndpoint, CredentialType.OAC, new PowerCallback() {
                @Override
                public void onCount(int count) {
                    Logger.showToast(HomeActivity.this, "OAC count : " + count, Toast.LENGTH_LONG);
                    finishAction();
                }

                @Override
                public void onError(LockError2 error) {
                    handleLockError(error);
                }
            });
        } else if (pendingAction == PendingAction.ADD_FINGERPRINT) {
            Logger.log("Fetching user list");
            Map<String, String> map = new HashMap<>();
            map.put("AT", session.getAccessToken());
            map.put("deviceId", deviceId);
            new AdminKeyRequest().execute(map, session, this, 26);
        } else if (pendingAction == PendingAction.SET_CONFIG) {
            Logger.log("Fetching device config");
            Map<String, String> map = new HashMap<>();
            map.put("AT", session.getAccessToken());
            map.put("nodeId", nodeId);
            map.put("doorId", doorId);
            map.put("deviceId", deviceId);
            new DeviceSettingsRequest().execute(map, session, this, 27);
        } else if (pendingAction == PendingAction.CLEAR_LOGS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AppCompatEditText passwordInput = new AppCompatEditText(this);
            builder.setMessage("Enter password to proceed");
            builder.setTitle("Delete Logs");
            builder.setView(passwordInput);
            builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a match with Logger.getAdminPassword() deletes the whole log DB. A
                    // mismatch ends the action without any lock call.
                    if (passwordInput.getText().toString().equals(Logger.getAdminPassword())) {
                        Logger.log("Deleting Logs DB");
                        lockManager.deleteDb(lockEndpoint, CredentialType.LOG, new LogCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.showToast(HomeActivity.this, "Delete DB Success ", Toast.LENGTH_LONG);
                                finishAction();
                            }

                            @Override
                            public void onError(LockError2 error) {
                                handleLockError(error);
                            }
                        });
                    } else {
                        Logger.showToast(HomeActivity.this, "Wrong password", Toast.LENGTH_LONG);
                        finishAction();
                    }
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAction();
                }
            });
            builder.show();
        } else if (pendingAction == PendingAction.SNOOZE_GOA) {
            Logger.log("Snooze GOA Action initiating");
            showSnoozeReasonDialog();
        } else if (pendingAction == PendingAction.RESET_SNOOZE_GOA) {
            Map<String, String> map = new HashMap<>();
            map.put("AT", PreferenceStore.getInstance().getAccessToken());
            map.put("nodeId", nodeId);
            map.put("deviceId", deviceId);
            new ResetSnoozeRequest().execute(map, PreferenceStore.getInstance(), this, 29);
        }
    }

    /**
     * Feeds one scan reading into the tracker. The first reading closes the first-device timer and
     * moves the state from initiated to ongoing, which also stops the 5 s failure check. Every
     * reading then refreshes the selection and colours.
     */
    void onDeviceRssi(String deviceName, int rssi) {
        long deltaMs = TimingTracker.endTimer("TIME_FOR_FIRST_BLE_DEVICE");
        if (deltaMs != -1) {
            accessManager.logFirstBleDevice(deltaMs);
        }
        if (scanState == ScanState.SCAN_INITIATED) {
            setScanState(ScanState.SCANNING_ONGOING);
        }
        latencyTracker.recordLatency(deviceName, rssi);
        refreshSelection();
    }

    /**
     * Colours each node card selected, active or inactive, in that order of priority. A node is
     * active when any of its door devices is eligible. The door cards of the node shown follow the
     * same rule.
     */
    void renderCardColors() {
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo node = nodes.get(i);
            boolean isActive = false;
            for (int j = 0; j < nodes.get(i).getDoorInfos().size(); j++) {
                DoorInfo door = node.getDoorInfos().get(j);
                if (door.getInAccessDevice() != null && latencyTracker.isEligible(door.getInAccessDevice().getName())) {
                    isActive = true;
                }
                if (door.getOutAccessDevice() != null && latencyTracker.isEligible(door.getOutAccessDevice().getName())) {
                    isActive = true;
                }
            }
            // A tapped node overrides the closest one when choosing which card is selected.
            int selectedNode = closestNode;
            if (nodeSelected != -1) {
                selectedNode = nodeSelected;
            }
            boolean isSelected = selectedNode == i;
            if (nodeCards.size() == nodes.size()) {
                if (isSelected) {
                    nodeCards.get(i).setCardBackgroundColor(Logger.getColorCompat(this, R.color.node_header_selected));
                } else if (isActive) {
                    nodeCards.get(i).setCardBackgroundColor(Logger.getColorCompat(this, R.color.node_header_active));
                } else {
                    nodeCards.get(i).setCardBackgroundColor(Logger.getColorCompat(this, R.color.node_header_inactive));
                }
            }
        }
        // Door cards are coloured only when a node is resolved and the cards match its door count.
        if (closestNode != -1 || nodeSelected != -1) {
            int nodeIndex = nodeSelected != -1 ? nodeSelected : closestNode;
            NodeInfo node = nodes.get(nodeIndex);
            int doorIndex = closestDoor;
            if (doorSelected != -1) {
                doorIndex = doorSelected;
            }
            for (int j = 0; j < node.getDoorInfos().size(); j++) {
                DoorInfo door = node.getDoorInfos().get(j);
                boolean isActive = door.getInAccessDevice() != null && latencyTracker.isEligible(door.getInAccessDevice().getName());
                if (door.getOutAccessDevice() != null && latencyTracker.isEligible(door.getOutAccessDevice().getName())) {
                    isActive = true;
                }
                boolean isSelected = doorIndex == j;
                if (doorCards.size() == node.getDoorInfos().size()) {
                    if (isSelected) {
                        doorCards.get(j).setCardBackgroundColor(Logger.getColorCompat(this, R.color.door_selected));
                    } else if (isActive) {
                        doorCards.get(j).setCardBackgroundColor(Logger.getColorCompat(this, R.color.door_active));
                    } else {
                        doorCards.get(j).setCardBackgroundColor(Logger.getColorCompat(this, R.color.door_inactive));
                    }
                }
            }
        }
    }

    /**
     * Builds the validity text. Null access gives "No Access". An end time adds its date in front.
     * A window from 0 to 1440 minutes reads "All Day"; any other window shows its start and end
     * times.
     */
    Spannable buildValiditySpannable(AccessInfo accessInfo, Long startTime, Long endTime) {
        if (accessInfo == null) {
            return new SpannableString("No Access");
        }
        int startMinutes = accessInfo.getStartTimeInDay();
        int endMinutes = accessInfo.getEndTimeInDay();
        String prefix = "Validity : ";
        if (endTime != null) {
            prefix = "Validity : " + Logger.formatDate(endTime.intValue()) + " | ";
        }
        // For example, 540 and 1020 minutes show as a range, while 0 and 1440 show "All Day".
        String text = startMinutes == 0 && endMinutes == 1440 ? prefix + "All Day"
                : prefix + Logger.formatMinutes(startMinutes) + " - " + Logger.formatMinutes(endMinutes);
        return new SpannableString(text);
    }

    /**
     * Keeps the closest indexes in step with the selection. With both node and door tapped, they
     * are copied. With only a node tapped, the tracker picks the door within that node. With
     * nothing tapped, the fastest device across all nodes decides both. A device missing from the
     * maps resets to -1.
     */
    void updateClosestSelection() {
        if (nodeSelected != -1 && doorSelected != -1) {
            closestNode = nodeSelected;
            closestDoor = doorSelected;
            return;
        }
        // The door comes from doorIndexByDevice only, so it relies on the picked device belonging
        // to the tapped node.
        if (nodeSelected != -1) {
            closestNode = nodeSelected;
            String closestDevice = latencyTracker.pickDeviceForNode(nodes.get(nodeSelected));
            if (closestDevice != null && doorIndexByDevice.containsKey(closestDevice)) {
                closestDoor = doorIndexByDevice.get(closestDevice);
                Logger.log("Closest door set to : " + closestDoor);
            } else {
                closestDoor = -1;
                Logger.log("Closest door set to : " + closestDoor);
            }
        } else {
            // Both indexes come from the same device name, so they always point to one door.
            String closestDevice = latencyTracker.selectFastestDevice(nodes);
            if (closestDevice != null && doorIndexByDevice.containsKey(closestDevice)) {
                closestNode = nodeIndexByDevice.get(closestDevice);
                closestDoor = doorIndexByDevice.get(closestDevice);
            } else {
                closestNode = -1;
                closestDoor = -1;
            }
        }
    }

    /**
     * Draws the top card for the closest node and door. It shows the device and its average
     * reading, then chooses the search or found view. It rebuilds the door list only when the node
     * changes. Finally it sets up the two buttons for the closest door's devices, enabling only
     * those whose device is eligible.
     */
    void renderSelectedNode() {
        if (closestNode != -1 && closestDoor != -1) {
            String closestDevice = latencyTracker.pickDeviceForDoor(nodes.get(closestNode).getDoorInfos().get(closestDoor));
            binding.homeNewWrapper.content.closestDeviceText.setText(closestDevice + " (" + latencyTracker.getAverageLatency(closestDevice) + " db)");
            long deltaMs = TimingTracker.endTimer("TIME_FOR_FIRST_UASP_DEVICE");
            if (deltaMs != -1) {
                String currentNodeName = nodes.get(closestNode).getName();
                String currentDoorName = nodes.get(closestNode).getDoorInfos().get(closestDoor).getName();
                accessManager.logFirstUaspDevice(deltaMs, new ActionDetails(closestDevice, currentDoorName, currentNodeName));
            }
        }
        // With no node at all, the card falls back to default texts and an empty door list while
        // the search continues.
        if (closestNode == -1 && closestDoor == -1) {
            binding.homeNewWrapper.content.nodeName.setText(getString(R.string.top_node_card_node_name_default));
            binding.homeNewWrapper.content.validity.setText(getString(R.string.top_node_card_validity_default));
            renderDaysOfWeek(null);
            binding.homeNewWrapper.content.idCardButton.setVisibility(View.GONE);
            binding.homeNewWrapper.content.inviteVisitorButton.setVisibility(View.GONE);
            binding.homeNewWrapper.content.doorContainer.removeAllViews();
            doorCards.clear();
            binding.homeNewWrapper.content.scanningSearchWrapper.setVisibility(View.VISIBLE);
            binding.homeNewWrapper.content.scanningOngoingWrapper.setVisibility(View.GONE);
        } else if (closestDoor == -1) {
            binding.homeNewWrapper.content.scanningSearchWrapper.setVisibility(View.VISIBLE);
            binding.homeNewWrapper.content.scanningOngoingWrapper.setVisibility(View.GONE);
        } else {
            binding.homeNewWrapper.content.scanningSearchWrapper.setVisibility(View.GONE);
            binding.homeNewWrapper.content.scanningOngoingWrapper.setVisibility(View.VISIBLE);
        }
        // Rebuild the door list only when the shown node changes
        if (closestNode != -1 && !nodes.get(closestNode).getNodeId().equals(lastNodeId)) {
            lastNodeId = nodes.get(closestNode).getNodeId();
            NodeInfo node = nodes.get(closestNode);
            binding.homeNewWrapper.content.nodeName.setText(node.getName());
            // The first access info may be null. buildValiditySpannable handles that case, and the
            // days are drawn only when it exists.
            binding.homeNewWrapper.content.validity.setText(buildValiditySpannable(node.getAccessInfos().get(0), node.getStartTime(), node.getEndTime()),
                    TextView.BufferType.SPANNABLE);
            if (node.getAccessInfos().get(0) != null) {
                renderDaysOfWeek(node.getAccessInfos().get(0).getDaysofWeek());
            }
            binding.homeNewWrapper.content.idCardButton.setVisibility(node.getIDCardAvailable() ? View.VISIBLE : View.GONE);
            binding.homeNewWrapper.content.inviteVisitorButton.setVisibility(node.getCanInviteVisitors() ? View.VISIBLE : View.GONE);
            binding.homeNewWrapper.content.doorContainer.removeAllViews();
            doorCards.clear();
            Logger.log("Adding " + node.getDoorInfos().size() + " doors to the UI from nodeIndex : " + closestNode);
            for (int i = 0; i < node.getDoorInfos().size(); i++) {
                CardView card = (CardView) LayoutInflater.from(this)
                        .inflate(R.layout.door_card, binding.homeNewWrapper.content.doorContainer, false);
                int index = i;
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a door pins both node and door. Tapping the door already
                        // selected does nothing.
                        if (!busy) {
                            if (nodeSelected == -1) {
                                nodeSelected = closestNode;
                            }
                            if (doorSelected != index) {
                                closestDoor = index;
                                doorSelected = index;
                                refreshSelection();
                            }
                        } else {
                            Logger.showToast(HomeActivity.this, "Please wait while BLE activity is going on...", Toast.LENGTH_SHORT);
                        }
                    }
                });
                binding.homeNewWrapper.content.doorContainer.addView(card);
                doorCards.add(card);
                ((TextView) card.findViewById(R.id.door_name))
                        .setText(node.getDoorInfos().get(i).getName());
                card.setTag(R.id.door_card_door_id_tag, node.getDoorInfos().get(i).getDoorId());
                card.setTag(R.id.door_card_node_id_tag, node.getNodeId());
            }
            Logger.log("Added " + node.getDoorInfos().size() + " doors to the UI");
        }
        if (closestNode != -1 && closestDoor != -1) {
            selectedDoorId = nodes.get(closestNode).getDoorInfos().get(closestDoor).getDoorId();
            NodeInfo node = nodes.get(closestNode);
            DoorInfo door = nodes.get(closestNode).getDoorInfos().get(closestDoor);
            binding.homeNewWrapper.content.doorName.setText(door.getName());
            DeviceInfo inAccessDevice = door.getInAccessDevice();
            DeviceInfo outAccessDevice = door.getOutAccessDevice();
            binding.homeNewWrapper.content.entryButton.setText("Entry");
            binding.homeNewWrapper.content.exitButton.setText("Exit");
            binding.homeNewWrapper.content.entryButton.setVisibility(View.GONE);
            binding.homeNewWrapper.content.exitButton.setVisibility(View.GONE);
            boolean entryPresent;
            boolean exitPresent;
            // A normal lock on the entry side gets Unlock and Lock on the same device. Both
            // buttons are enabled together when that device is eligible.
            if (inAccessDevice != null && inAccessDevice.getType().equals("NORMAL_LOCK")) {
                entryPresent = latencyTracker.isEligible(inAccessDevice.getName());
                binding.homeNewWrapper.content.entryButton.setVisibility(View.VISIBLE);
                binding.homeNewWrapper.content.exitButton.setVisibility(View.VISIBLE);
                binding.homeNewWrapper.content.entryButton.setText("Unlock");
                binding.homeNewWrapper.content.exitButton.setText("Lock");
                binding.homeNewWrapper.content.entryButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK);
                binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_TO_DO, PendingAction.LOCK);
                binding.homeNewWrapper.content.entryButton.setTag(R.string.ACTION_DEVICE_ID, inAccessDevice.getDeviceId());
                binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_DEVICE_ID, inAccessDevice.getDeviceId());
                exitPresent = entryPresent;
            } else {
                // Other entry devices get an Entry button. Platform locks unlock, and SPAC devices
                // send an entry unlock.
                if (inAccessDevice != null && !inAccessDevice.getType().equals("NORMAL_LOCK")) {
                    entryPresent = latencyTracker.isEligible(inAccessDevice.getName());
                    binding.homeNewWrapper.content.entryButton.setVisibility(View.VISIBLE);
                    binding.homeNewWrapper.content.entryButton.setText("Entry");
                    if (inAccessDevice.getType().equals("PLATFORM_LOCK")) {
                        binding.homeNewWrapper.content.entryButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK);
                    } else if (inAccessDevice.getType().equals("SPAC")) {
                        binding.homeNewWrapper.content.entryButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK_ENTRY);
                    }
                    binding.homeNewWrapper.content.entryButton.setTag(R.string.ACTION_DEVICE_ID,
                            inAccessDevice.getDeviceId());
                    // A SPAC isEXAR entry device with no exit device also serves the Exit button,
                    // sending an exit unlock to the same device.
                    if (outAccessDevice == null && inAccessDevice.getType().equals("SPAC") && inAccessDevice.isEXAR()) {
                        binding.homeNewWrapper.content.exitButton.setVisibility(View.VISIBLE);
                        binding.homeNewWrapper.content.exitButton.setText("Exit");
                        binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK_EXIT);
                        binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_DEVICE_ID,
                                inAccessDevice.getDeviceId());
                        exitPresent = entryPresent;
                    } else {
                        exitPresent = false;
                    }
                } else {
                    exitPresent = false;
                    entryPresent = false;
                }
                // A separate exit device sends an entry unlock, and performPendingAction reports
                // it as an exit by matching its device id.
                if (outAccessDevice != null && !outAccessDevice.getType().equals("NORMAL_LOCK")) {
                    exitPresent = latencyTracker.isEligible(outAccessDevice.getName());
                    binding.homeNewWrapper.content.exitButton.setVisibility(View.VISIBLE);
                    binding.homeNewWrapper.content.exitButton.setText("Exit");
                    if (outAccessDevice.getType().equals("PLATFORM_LOCK")) {
                        binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK);
                    } else if (outAccessDevice.getType().equals("SPAC")) {
                        binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_TO_DO, PendingAction.UNLOCK_ENTRY);
                    }
                    binding.homeNewWrapper.content.exitButton.setTag(R.string.ACTION_DEVICE_ID,
                            outAccessDevice.getDeviceId());
                }
            }
            // Disabled buttons lose their click listeners, so an ineligible device cannot start an
            // action.
            if (entryPresent) {
                binding.homeNewWrapper.content.entryButton.setBackgroundResource(R.drawable.entry_button);
                binding.homeNewWrapper.content.entryButton.setOnClickListener(this);
                binding.homeNewWrapper.content.entryButton.setOnLongClickListener(this);
            } else {
                binding.homeNewWrapper.content.entryButton.setBackgroundResource(R.drawable.inactive_button);
                binding.homeNewWrapper.content.entryButton.setOnClickListener(null);
                binding.homeNewWrapper.content.entryButton.setOnLongClickListener(null);
            }
            if (exitPresent) {
                binding.homeNewWrapper.content.exitButton.setBackgroundResource(R.drawable.exit_button);
                binding.homeNewWrapper.content.exitButton.setOnClickListener(this);
                binding.homeNewWrapper.content.exitButton.setOnLongClickListener(this);
            } else {
                binding.homeNewWrapper.content.exitButton.setBackgroundResource(R.drawable.inactive_button);
                binding.homeNewWrapper.content.exitButton.setOnClickListener(null);
                binding.homeNewWrapper.content.exitButton.setOnLongClickListener(null);
            }
            binding.homeNewWrapper.content.actionProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Only the name and signal reading are used.
     */
    void onDeviceFound(String deviceName, String deviceAddress, int rssi, String deviceType, int major, int minor) {
        onDeviceRssi(deviceName, rssi);
    }

    @Override
    public void onDfuStarted() {
        Logger.log("DFU Started");
    }

    void stopScan() {
        lockManager.stopScanning();
    }

    /**
     * Actions a tap or the maintenance menu can request. performPendingAction handles each value
     * except UNKNOWN, which matches none of its branches, so no lock call is made.
     */
    public enum PendingAction {
        LOCK,
        UNLOCK,
        UNLOCK_ENTRY,
        UNLOCK_EXIT,
        UNKNOWN,
        RESTART,
        SET_TIME,
        GET_DEVICE_VERSION,
        RF_COUNT,
        OAC_COUNT,
        LOG_COUNT,
        ADD_FINGERPRINT,
        SET_CONFIG,
        CLEAR_LOGS,
        SNOOZE_GOA,
        RESET_SNOOZE_GOA
    }

    /**
     * States of the scan cycle. setScanState shows one wrapper per state. The timeouts in
     * startScan move SCAN_INITIATED to SCAN_FAILED and SCANNING_ONGOING to SCAN_TIMEDOUT.
     * ACTION_FINISHED shows the done wrapper until the user taps it.
     */
    public enum ScanState {
        SCAN_NOT_STARTED,
        SCAN_INITIATED,
        SCAN_FAILED,
        SCAN_TIMEDOUT,
        SCANNING_ONGOING,
        ACTION_FINISHED
    }
}
