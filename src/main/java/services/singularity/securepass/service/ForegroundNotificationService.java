/*
 * Runs a foreground service whose notification is a small state machine for unlocking a nearby
 * door without opening the app. A scan request from the notification fetches the access list, then
 * checks location settings, Bluetooth and fine-location permission in that order. It then scans
 * for locks and picks the strongest device named in the list. Tapping entry fetches a device key,
 * builds a lock endpoint from it and drives the unlock through the lock manager, with vibration
 * marking success or failure. The shared state field decides which texts and buttons
 * updateNotification shows, and each button sends an intent extra back to onStartCommand, which
 * moves the machine on.
 */
package services.singularity.securepass.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.LocationRequest;

import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiCallback;
import api.ErrorCodes;

import app.support.PreferenceStore;
import app.support.SyncSettings;
import app.support.Logger;

import services.singularity.securepass.R;
import services.singularity.securepass.receiver.ScreenReceiver;
import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.DeviceInfo;
import services.singularity.securepass.retrofit.model.DeviceKey;
import services.singularity.securepass.retrofit.model.DoorInfo;
import services.singularity.securepass.retrofit.model.NodeInfo;
import services.singularity.securepass.view.activity.HomeActivity;
import services.singularity.securepass.view.activity.StartActivity;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;

import requests.AccessListRequest;
import requests.DeviceKeyRequest;

import app.lock.LockAction;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockType;

import lockcallbacks.ActionCallback;
import lockcallbacks.ScanCallback;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Serves as the ApiCallback for both network requests, telling them apart by request code, and
 * holds the lock manager, which it obtains in startScan and releases in resetScan or finishAction.
 */
public class ForegroundNotificationService extends Service implements ApiCallback {

    /**
     * Each value selects one notification layout in updateNotification; the scan timeout also
     * reads SCANNING_ONGOING and SCANNING_FOUND to decide how a scan ends.
     */
    public enum NotificationState {
        INIT_SCAN_NOT_STARTED,
        INIT_SCAN_FAILED,
        SCANNING_ONGOING,
        SCANNING_FOUND,
        SCANNING_NOT_FOUND,
        ACTION_ONGOING,
        ACTION_FAILED,
        ACTION_FINISHED
    }

    /**
     * Screen on/off filter, rebuilt on each onStartCommand call.
     */
    IntentFilter screenFilter;
    ScreenReceiver screenReceiver;
    /**
     * Current step of the flow; most methods set it and then call updateNotification so the
     * notification matches it.
     */
    NotificationState state;
    /**
     * Chosen in onDeviceFound from the matched device's type and read by performAction; it starts
     * as UNKNOWN, for which performAction sends no lock command.
     */
    HomeActivity.PendingAction pendingAction;
    /**
     * True from performAction until the action callback reports success or failure.
     */
    boolean unlocking = false;
    /**
     * Null until startScan, and set back to null after cleanup in resetScan and finishAction.
     */
    CompositeLockManager lockManager;
    /**
     * Created lazily on the main looper, so scan timeouts run on the main thread.
     */
    private Handler scanTimeoutHandler;
    /**
     * Endpoint built from the device key response in configureLock and passed to the lock manager
     * in performAction.
     */
    LockEndpoint lock;
    /**
     * Nodes from the last successful access list request; onDeviceFound searches their doors for a
     * matching device name.
     */
    List<NodeInfo> nodes;
    PreferenceStore session;
    /**
     * Strength of the current selection; a report must beat it strictly to replace the selection,
     * and startScan puts it back to -1000.
     */
    int bestStrength = -1000;
    /**
     * Together with door and device this is the current selection, which the do_entry button
     * reads.
     */
    NodeInfo node;
    DoorInfo door;
    DeviceInfo device;
    Vibrator vibrator;
    Notification notification;

    /**
     * Binding is not supported; clients reach the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for every lock the scan reports. A report counts only if it is stronger than the best
     * so far and is not the device already selected; then each door whose in-access device has
     * that name is matched, the pending action is set from the device type and the best strength
     * is raised. Example: best is -1000, A reports -70 and is selected with best -70; B at -80 is
     * ignored; B at -60 then replaces A.
     */
    void onDeviceFound(String name, int strength) {
        Logger.info("Name - "+name+" Strength - "+strength);

        if (strength > bestStrength && !(device != null && device.getName().equals(name))) {

            // Null or blank names can't match a door device, so they are skipped.
            if (name != null && !name.trim().equals("")) {
                boolean found = false;

                for (int i = 0; i < nodes.size(); i++) {
                    NodeInfo nodeInfo = nodes.get(i);
                    for (int j = 0; j < nodes.get(i).getDoorInfos().size(); j++) {
                        DoorInfo doorInfo = nodes.get(i).getDoorInfos().get(j);
                        if (doorInfo.getInAccessDevice() != null
                                && name.equals(doorInfo.getInAccessDevice().getName())) {
                            DeviceInfo deviceInfo = doorInfo.getInAccessDevice();

                            // A device of type SPAC leads to an entry unlock through the platform;
                            // any other type uses the plain unlock.
                            if (deviceInfo.getType().equals("SPAC")) {
                                pendingAction = HomeActivity.PendingAction.UNLOCK_ENTRY;
                            } else {
                                pendingAction = HomeActivity.PendingAction.UNLOCK;
                            }

                            // Compared by reference; if several doors share the name, the last
                            // match in list order stays selected.
                            if (deviceInfo != device) {
                                node = nodeInfo;
                                door = doorInfo;
                                device = deviceInfo;
                                found = true;
                            }
                            // Raised for each match, even when the selection itself did not
                            // change.
                            bestStrength = strength;
                        }
                    }
                }

                // Each new selection restarts the 10 s timeout, which checks the state only when it
                // fires.
                if (found) {
                    state = NotificationState.SCANNING_FOUND;
                    updateNotification();
                    scheduleScanTimeout();
                }
            }
        }
    }

    // Request codes: 9 = access list, 10 = device key
    @Override
    public void onError(int errorCode, int requestCode, String errorMessage) {
        // Request codes other than 9 and 10 are ignored.
        switch (requestCode) {
            case 9 :
                // An expired session clears the stored preferences and cancels both the unique
                // sync work and all work tagged for sync, so no sync keeps running with the old
                // token; the state and the notification stay as they were.
                if (errorCode == ErrorCodes.SESSION_EXPIRED) {
                    session.clearAll();
                    WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(SyncSettings.SYNC_UNIQUE_WORK_NAME);
                    WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(SyncSettings.SYNC_WORK_NAME);
                }

                vibrateError();
                break;
            case 10 :
                vibrateError();
                // A failed key request drops the lock manager and returns to the initial state,
                // and the notification offers the scan again.
                resetScan();
                updateNotification();
                break;
        }
    }

    @Override
    public void onSuccess(Object responseObject, int requestCode) {
        switch (requestCode) {
            case 9 :
                try {
                    // A null response throws a NullPointerException here, which is caught: the
                    // user gets the error vibration and no scan starts.
                    nodes = ((AccessListResponse) responseObject).getNodes();
                    // Starts the asynchronous check chain that ends in startScan.
                    checkLocationSettings();
                } catch (NullPointerException nullEx) {
                    vibrateError();
                    Logger.info("Error thrown in parsing local info");
                }
                break;
            case 10 :
                configureLock(responseObject);
                break;
        }
    }

    /**
     * Maps the lock type string of the key response to a LockEndpoint and starts the action.
     * NORMAL_LOCK carries lock and secret keys, PLATFORM_LOCK the lock key with no secret, SPAC
     * the AES communication and unlock keys. A null or unknown type builds nothing and starts no
     * action, leaving the state as requestEntry set it.
     */
    private void configureLock(Object responseObject) {
        DeviceKey data = (DeviceKey) responseObject;

        // Set lock type and proceed with unlock steps
        if (data.getLockType() != null) {
            if (data.getLockType().equals("NORMAL_LOCK")) {
                Logger.info("Lock Type set as NORMAL");
                Logger.info("Lock Data received");
                lock = new LockEndpoint(LockType.NORMAL,
                        data.getName(),
                        data.getMAC(),
                        data.getLockKey(),
                        data.getSecretKey());
                performAction();
            } else if (data.getLockType().equals("PLATFORM_LOCK")) {
                Logger.info("Lock Type set as PLATFORM");
                lock = new LockEndpoint(LockType.PLATFORM,
                        data.getName(),
                        data.getMAC(),
                        data.getLockKey(),
                        null);
                performAction();
            } else if (data.getLockType().equals("SPAC")) {
                Logger.info("Lock Type set as SPAC");
                lock = new LockEndpoint(data.getName(),
                        data.getMAC(),
                        data.getKeyAESCommunication(),
                        data.getUnlockKey());
                performAction();
            }
        }
    }

    /**
     * Called from the unlock success callbacks: shows the finished layout, whose OK button returns
     * to the initial state, then releases the lock manager so the next scan obtains it again.
     */
    public void finishAction() {
        state = NotificationState.ACTION_FINISHED;
        updateNotification();
        vibrateSuccess();

        if (lockManager != null) {
            Logger.info("lockExitLogic : Disconnecting from device");
            lockManager.cleanup();
            lockManager = null;
        }
    }

    /**
     * Second step of the check chain, after location settings: a device with no adapter, or with
     * Bluetooth turned off, fails the scan; otherwise the permission check follows.
     */
    void checkBluetoothAndScan() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Device  doesn't support Bluetooth
        if (mBluetoothAdapter == null) {
            failScan();
            return;
        }

        // Checks if bluetooth is enabled
        if (!mBluetoothAdapter.isEnabled()) {
            failScan();
        } else {
            checkPermissionAndScan();
        }
    }

    /**
     * First step of the check chain. Play services tests whether the device settings satisfy a
     * location request; the listeners run asynchronously, success continuing to the Bluetooth
     * check and any failure failing the scan.
     */
    void checkLocationSettings() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(104);

        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Logger.debug("All location settings are satisfied.");
                // Bluetooth scanning
                checkBluetoothAndScan();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.debug("Location settings are not satisfied");
                failScan();
            }
        });
    }

    /**
     * Last step before scanning; only fine location is checked.
     */
    void checkPermissionAndScan() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            failScan();
        } else {
            startScan();
        }
    }

    /**
     * Shows the failure layout, whose Done button sends go_to_init. Callers that also call
     * resetScan leave the state at INIT_SCAN_NOT_STARTED while this layout stays on screen.
     */
    void failScan() {
        state = NotificationState.INIT_SCAN_FAILED;
        vibrateError();
        updateNotification();
    }

    /**
     * Pattern values alternate off and on times in milliseconds, starting with a delay: wait 50,
     * buzz 100, pause 50, buzz 100; -1 plays it once. Devices without a vibrator get nothing.
     */
    void vibrateError() {
        if (vibrator.hasVibrator()) {
            long[] pattern = {50, 100, 50, 100};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Entry point of a scan request; the answer returns through onSuccess or onError with request
     * code 9.
     */
    void fetchAccessList() {
        Map<String, String> activeParams = new HashMap<>();
        activeParams.put("AT", session.getAccessToken());

        AccessListRequest accessListRequest = new AccessListRequest();
        accessListRequest.execute(activeParams,
                session, this, 9);
    }

    /**
     * Stops the scan first, which needs the lockManager set by startScan, then requests the device
     * key; the answer returns with request code 10. Because stopScanning sets
     * INIT_SCAN_NOT_STARTED, a pending scan timeout finds no scanning state and does nothing.
     */
    void requestEntry(String deviceId, String doorId, String nodeId) {
        stopScanning();

        Map<String, String> params = new HashMap<>();
        params.put("AT", PreferenceStore.getInstance().getAccessToken());
        params.put("nodeId", nodeId);
        params.put("doorId", doorId);
        params.put("deviceId", deviceId);

        DeviceKeyRequest request = new DeviceKeyRequest();
        request.execute(params, PreferenceStore.getInstance(), this, 10);
    }

    /**
     * Returns to INIT_SCAN_NOT_STARTED without updating the notification, so callers either update
     * it themselves or leave the previous layout on screen. The lock manager is cleaned up and
     * dropped in every state.
     */
    void resetScan() {
        if (state == NotificationState.SCANNING_NOT_FOUND ||
            state == NotificationState.SCANNING_FOUND) {
            stopScanning();
        }

        if (lockManager != null) {
            Logger.info("lockExitLogic : Disconnecting from device");
            lockManager.cleanup();
            lockManager = null;
        }

        state = NotificationState.INIT_SCAN_NOT_STARTED;
    }

    /**
     * Called from the action callbacks on error: shows the error layout, whose first button scans
     * again, then resets, so the state ends at INIT_SCAN_NOT_STARTED while the error layout stays
     * visible.
     */
    void onUnlockFailed(LockError2 error) {
        Logger.info("Unlocking failed : "+error.getMessage());
        unlocking = false;
        state = NotificationState.ACTION_FAILED;
        updateNotification();
        vibrateError();
        resetScan();
    }

    /**
     * Shared by the channel and every notification built here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "sp_easy_unlock";

    /**
     * Rebuilds the whole notification from the current state and reposts it under id 2652. Each
     * state shows one or two buttons, and the ones that act send a start intent back to this
     * service carrying a single boolean extra.
     */
    void updateNotification() {
        // Channels exist from Android O on; creating one with an id that already exists updates it
        // instead of adding a second, so calling this on each update keeps one channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Easy unlock channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // Clicking default opens start activity
        Intent startActivityIntent = new Intent(this, StartActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent startIntent = PendingIntent.getActivity(
                this, 0, startActivityIntent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_small);

        Intent homeActivityIntent = new Intent(getApplicationContext(), HomeActivity.class);
        PendingIntent openAppIntent = PendingIntent.getActivity(getApplicationContext(), 41002, homeActivityIntent, PendingIntent.FLAG_IMMUTABLE);

        // Config default
        notificationLayout.setViewVisibility(R.id.notification_btn1, View.GONE);
        notificationLayout.setViewVisibility(R.id.notification_btn2, View.GONE);
        notificationLayout.setTextColor(R.id.notification_btn1, Logger.getColorCompat(getApplicationContext(), R.color.colorPrimary));
        notificationLayout.setTextColor(R.id.notification_btn2, Logger.getColorCompat(getApplicationContext(), R.color.colorPrimary));

        Logger.debug("mState = " + state.toString());
        if (state == NotificationState.INIT_SCAN_NOT_STARTED) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_default));
            notificationLayout.setTextViewText(R.id.notification_text, "");
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_scan));
            notificationLayout.setTextViewText(R.id.notification_btn2, getString(R.string.ntb_open_app));

            // Request codes differ per action because PendingIntents compare intents without their
            // extras; with a shared code, getService would return the earlier PendingIntent with
            // its old extra. Code 41000 always carries start_scanning and 41001 always go_to_init.
            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("start_scanning", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41000, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn2, openAppIntent);

        } else if (state == NotificationState.INIT_SCAN_FAILED) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.GONE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_permission_fail));
            notificationLayout.setTextViewText(R.id.notification_text, getString(R.string.ntxt_permission_fail));
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_done));

            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("go_to_init", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41001, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);

        } else if (state == NotificationState.SCANNING_ONGOING) {
            // The button only labels the scan in progress; no click intent is set, so tapping it
            // does nothing.
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.GONE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_scanning));
            notificationLayout.setTextViewText(R.id.notification_text, "");
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_scanning));

        } else if (state == NotificationState.SCANNING_NOT_FOUND) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_no_doors_nearby));
            notificationLayout.setTextViewText(R.id.notification_text, getString(R.string.ntxt_no_doors_nearby));
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_scan_again));
            notificationLayout.setTextViewText(R.id.notification_btn2, getString(R.string.ntb_open_app));

            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("start_scanning", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41000, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn2, openAppIntent);

        } else if (state == NotificationState.SCANNING_FOUND) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.VISIBLE);
            // The fallback texts appear only when no door or node is selected.
            notificationLayout.setTextViewText(R.id.notification_title, door == null ? "Door name" : door.getName());
            notificationLayout.setTextViewText(R.id.notification_text, node == null ? "Node name" : node.getName());
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_entry));
            notificationLayout.setTextViewText(R.id.notification_btn2, getString(R.string.ntb_exit));

            // Entry and exit each get their own request code, 41003 and 41004, for the same reason
            // as above.
            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("do_entry", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41003, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);
            Intent exitIntent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            exitIntent.putExtra("do_exit", true);
            PendingIntent pendingExitIntent = PendingIntent.getService(this, 41004, exitIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn2, pendingExitIntent);

        } else if (state == NotificationState.ACTION_ONGOING) {
            // As while scanning, the single button only labels progress and has no click intent.
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.GONE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_unlocking));
            notificationLayout.setTextViewText(R.id.notification_text, "");
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_scanning));

        } else if (state == NotificationState.ACTION_FAILED) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_error));
            notificationLayout.setTextViewText(R.id.notification_text, getString(R.string.ntxt_error));
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_scan_again));
            notificationLayout.setTextViewText(R.id.notification_btn2, getString(R.string.ntb_open_app));

            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("start_scanning", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41000, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn2, openAppIntent);

        } else if (state == NotificationState.ACTION_FINISHED) {
            notificationLayout.setViewVisibility(R.id.notification_btn1, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.notification_btn2, View.GONE);
            notificationLayout.setTextViewText(R.id.notification_title, getString(R.string.nt_scan_temp));
            notificationLayout.setTextViewText(R.id.notification_text, getString(R.string.ntxt_scan_temp));
            notificationLayout.setTextViewText(R.id.notification_btn1, getString(R.string.ntb_okay));

            Intent button1Intent = new Intent(getApplicationContext(), ForegroundNotificationService.class);
            button1Intent.putExtra("go_to_init", true);
            PendingIntent pendingIntent1 = PendingIntent.getService(this, 41001, button1Intent, PendingIntent.FLAG_IMMUTABLE);
            notificationLayout.setOnClickPendingIntent(R.id.notification_btn1, pendingIntent1);

        } else {
            Logger.debug("mState = NOT VALID");
        }

        // The custom layout is wrapped in the decorated style so the system draws the header and
        // icon around it; tapping the body opens StartActivity in a new, cleared task.
        notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock_black)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(startIntent)
                .setOngoing(false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationLayout)
                .setColor(Logger.getColorCompat(getApplicationContext(), R.color.colorPrimary))
                .build();

        // The same id is used for notify and startForeground, so each update replaces the one
        // notification and keeps the service in the foreground; the first call from onCreate puts
        // it there at creation.
        NotificationManagerCompat.from(this).notify(2652, notification);
        startForeground(2652, notification);
    }

    /**
     * Sets the fields that updateNotification and the callbacks read, then posts the first
     * notification, which makes this a foreground service from the start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("onCreate of SensorService called");
        nodes = new ArrayList<>();
        session = new PreferenceStore(getApplicationContext());
        pendingAction = HomeActivity.PendingAction.UNKNOWN;
        state = NotificationState.INIT_SCAN_NOT_STARTED;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        screenReceiver = new ScreenReceiver();
        updateNotification();
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy of SensorService called. unregistering callback");
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * Every start comes through here, including taps on notification buttons; the first true extra
     * in the order below decides the step. A null intent, as on a restart by the system, only
     * registers the receiver and leaves the state untouched.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("onStartCommand of SensorService called");
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        // Fetch params from intent
        if (intent != null) {
            // When power_clicked_fast is true, every other extra is ignored.
            boolean fast_mode = intent.getBooleanExtra("power_clicked_fast", false);
            if (!fast_mode) {
                if (intent.getBooleanExtra("start_scanning", false)) {
                    Logger.debug("start_scanning intent received, starting to scan");
                    fetchAccessList();
                } else if (intent.getBooleanExtra("go_to_init", false)) {
                    state = NotificationState.INIT_SCAN_NOT_STARTED;
                    updateNotification();
                } else if (intent.getBooleanExtra("do_entry", false)) {
                    Logger.debug("do_entry intent received");
                    // Needs node, door and device from an earlier onDeviceFound.
                    requestEntry(device.getDeviceId(), door.getDoorId(), node.getNodeId());
                } else if (intent.getBooleanExtra("do_exit", false)) {
                    Logger.debug("do_exit intent received");
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs when the user removes the app's task: an alarm starts the service again 2000 ms later
     * on the elapsed-time clock, which counts through sleep but does not wake the device to fire.
     * FLAG_ONE_SHOT lets the PendingIntent be used once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.info("onTaskRemoved has been called. Restarting in 1 second");
        Intent restartService = new Intent(getApplicationContext(),
                ForegroundNotificationService.class);

        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Restart the service once it has been killed

        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(getApplicationContext().ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 2000, restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Shows the scanning layout, clears the previous selection and strength so the new scan starts
     * fresh, obtains the lock manager and arms the 10 s timeout before scanning begins.
     */
    void startScan() {
        state = NotificationState.SCANNING_ONGOING;
        updateNotification();

        node = null;
        door = null;
        device = null;
        bestStrength = -1000;

        lockManager = CompositeLockManager.getInstance(getApplicationContext());
        Logger.info("Starting scanning for close by devices");
        scheduleScanTimeout();

        lockManager.startScanning(new ScanCallback() {
            @Override
            public void onError(LockError2 lockError) {
                // A scan that fails to start shows the failure layout and then releases the lock
                // manager.
                Logger.info("Failed to start scanning");
                failScan();
                resetScan();
            }

            @Override
            public void onLockFound(final String name, final String mac, final int rssi,
                          final String modelName, int min, int max, final int lockSystem) {

                // Only the name and rssi decide the selection; the other reported values are not
                // used.
                onDeviceFound(name, rssi);
            }
        });
    }

    /**
     * Arms a 10000 ms check. If scanning is still going with nothing found, it reports no doors
     * nearby with an error vibration; if a door was found but not acted on, it returns to the
     * initial layout; any other state is left alone. Example: a device found at 3 s rearms the
     * timer, so without a tap the found layout reverts at 13 s.
     */
    void scheduleScanTimeout() {
        if (scanTimeoutHandler == null) {
            scanTimeoutHandler = new Handler(getApplicationContext().getMainLooper());
        }
        // One timeout at a time: a new scan or selection replaces the one still pending.
        scanTimeoutHandler.removeCallbacksAndMessages(null);
        scanTimeoutHandler.postDelayed(new Runnable() {
            public void run() {
                if (state == NotificationState.SCANNING_ONGOING) {
                    vibrateError();
                    resetScan();
                    state = NotificationState.SCANNING_NOT_FOUND;
                    updateNotification();
                } else if (state == NotificationState.SCANNING_FOUND) {
                    resetScan();
                    state = NotificationState.INIT_SCAN_NOT_STARTED;
                    updateNotification();
                }
            }
        }, 10000);
    }

    /**
     * Requires a non-null lockManager, and sets INIT_SCAN_NOT_STARTED without updating the
     * notification.
     */
    void stopScanning() {
        Logger.debug("Stopping scanning for locks");
        lockManager.stopScanning();
        state = NotificationState.INIT_SCAN_NOT_STARTED;
    }

    /**
     * Waits 50 ms, then buzzes once for 500 ms.
     */
    void vibrateSuccess() {
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(new long[]{50, 500}, -1);
        }
    }

    /**
     * Runs once the endpoint is configured: shows the unlocking layout, then sends the pending
     * action through the lock manager. UNLOCK goes straight to the lock with the user id;
     * UNLOCK_ENTRY goes through the platform without it. Either callback ends in finishAction or
     * onUnlockFailed.
     */
    void performAction() {
        unlocking = true;
        state = NotificationState.ACTION_ONGOING;
        updateNotification();

        Logger.info("Action to do : "+pendingAction.toString());

        // Ids above 500000 are reduced by 500000 before use; for example 500123 becomes 123, while
        // 500000 itself is kept.
        int customUserId = PreferenceStore.getInstance().getCustomUserId();
        if (customUserId > 500000) {
            customUserId -= 500000;
        }

        if (pendingAction == HomeActivity.PendingAction.UNLOCK) {
            Logger.info("Unlocking the lock : " + unlocking);

            lockManager.controlLock(lock, LockAction.UNLOCK, customUserId, new ActionCallback() {
                @Override
                public void onSuccess() {
                    unlocking = false;
                    finishAction();
                }

                @Override
                public void onError(LockError2 e) {
                    onUnlockFailed(e);
                }
            });
        } else if (pendingAction == HomeActivity.PendingAction.UNLOCK_ENTRY) {
            Logger.info("Unlock entry the lock : " + unlocking);
            Logger.info("Compound Key set");

            lockManager.controlLockViaPlatform(lock, LockAction.UNLOCK_ENTRY, new ActionCallback() {
                @Override
                public void onSuccess() {
                    unlocking = false;
                    finishAction();
                }

                @Override
                public void onError(LockError2 e) {
                    onUnlockFailed(e);
                }
            });
        } else {
            // Any other pending action, such as the initial UNKNOWN, only vibrates and resets,
            // with no lock command sent.
            Logger.info("Can't support operation in background mode");
            vibrateError();
            resetScan();
        }
    }
}
