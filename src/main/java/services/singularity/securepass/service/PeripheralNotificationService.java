/*
 * Runs a foreground service that advertises a connectable BLE service and, when a nearby device
 * connects, uses that device's name to find a matching door in the user's access list, fetches its
 * key and opens the lock. The accelerometer listener gates the cycle: broadcasting stops after a
 * minute at rest and restarts on movement. Control moves through asynchronous hops: GATT connect,
 * delayed connectToDevice, access-list request (code 9), device-key request (code 10), lock action
 * callback, and a delayed return to advertising. The shared state field coordinates these hops
 * with the sensor listener, and one notification, id 2652, reports each step.
 */
package services.singularity.securepass.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import api.ApiCallback;
import api.ErrorCodes;

import requests.DeviceKeyRequest;
import requests.AccessListRequest;

import app.support.SyncSettings;
import app.support.PreferenceStore;
import app.support.Logger;

import services.singularity.securepass.R;
import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.DeviceInfo;
import services.singularity.securepass.retrofit.model.DeviceKey;
import services.singularity.securepass.retrofit.model.DoorInfo;
import services.singularity.securepass.retrofit.model.NodeInfo;
import services.singularity.securepass.view.activity.HomeActivity;
import services.singularity.securepass.view.activity.StartActivity;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;

import app.lock.LockAction;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockType;

import lockcallbacks.ActionCallback;

/**
 * Acts as the ApiCallback for both network requests, so onSuccess and onError tell them apart only
 * by request code.
 */
public class PeripheralNotificationService extends Service implements ApiCallback {




    /**
     * Only the sensor listener reads these states, and it acts solely on ADVERTISING and
     * INIT_NOT_ADVERTISING, so every other state keeps motion from stopping or restarting
     * broadcasting.
     */
    public enum AdvertiseState {
        INIT_NOT_ADVERTISING, // initial state before starting advertising
        ADVERTISING_FAILED, // when starting advertising failed
        ADVERTISING, // state when advertising was well initialized and ongoing
        INIT_CONNECTING, // a device connected to our GATT server and its access is being resolved
        ERROR_GO_BACK_TO_ADV,
        ACTION_ONGOING, // an action has been started on the lock, still waiting some feedback
        ACTION_FINISHED // the action has reached the ActionCallback of unlock
    }

    /**
     * The same UUID is placed in the primary advertisement and used as the GATT service, so
     * scanners that filter on it see the service they can connect to.
     */
    private final static UUID serviceUuid = UUID.fromString("8276c112-a6c1-47fa-89cb-dc352b3b174c");
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    /**
     * Written from the sensor thread's listener, the advertise callback and the connect/unlock
     * flow, with no synchronization in the shown code.
     */
    AdvertiseState state;


    // BLE related stuff
    private BluetoothGattService gattService;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private AdvertiseSettings advertiseSettings;
    private AdvertiseData advertiseData;
    private AdvertiseData scanResponseData;
    private AdvertiseCallback advertiseCallback;
    private BluetoothGattServerCallback gattServerCallback;
    private BluetoothGattServer gattServer;
    private BluetoothLeAdvertiser advertiser;

    CompositeLockManager lockManager;

    // notification stuff
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder notificationBuilder;

    // Vibrator
    Vibrator vibrator;

    /**
     * Name of the last device that connected; selectDoorForDevice compares it with each door's
     * in-access device name.
     */
    String deviceName;


    PreferenceStore session;
    /**
     * Filled from the access-list response and walked by selectDoorForDevice; starts as an empty
     * list in onCreate.
     */
    List<NodeInfo> nodes;
    /**
     * Built in handleDeviceKey from the fetched key and consumed by performUnlock.
     */
    LockEndpoint currentLock;


    boolean ready = true;
    /**
     * Chosen in selectDoorForDevice from the matched device type; performUnlock aborts while it is
     * still UNKNOWN.
     */
    HomeActivity.PendingAction unlockAction;


    /**
     * Starts at 0, so a resting reading already counts as over a minute idle: if the state is
     * ADVERTISING, broadcasting stops at once.
     */
    private long lastMotionTime;

    /**
     * Returns null, so the service cannot be bound and is driven only through onStartCommand
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the BLE configuration objects but opens nothing; startBleGatt depends on
     * bluetoothManager, bluetoothAdapter and these settings being set here first.
     */
    void initBluetooth()
    {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        gattService = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The advertisement must be connectable, because the whole flow starts from a remote
        // device connecting and triggering onConnectionStateChange.
        advertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setConnectable(true)
                .build();
        advertiseData = new AdvertiseData.Builder()
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(new ParcelUuid(serviceUuid))
                .build();

        // The device name goes in the scan response rather than the primary packet, which already
        // carries the 128-bit service UUID and TX power.
        scanResponseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .setIncludeTxPowerLevel(true)
                .build();

    }

    /**
     * Creates the sensor, advertise and GATT server listeners; onCreate must run it before
     * registerListener and before any startBleGatt call, or null listeners would be passed.
     */
    void initCallbacks() {
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float gX = event.values[0];
                float gY = event.values[1];
                float gZ = event.values[2];

                // gForce will be close to 9.89 (gravity alone) when there is no movement.
                double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
                // Example: a reading of (0, 0, 9.8) gives 9.8, within 0.2 of 9.89, so the phone
                // counts as resting; (3, 0, 9.8) gives about 10.25 and counts as movement.
                if(Math.abs(gForce-9.89)<0.2)
                {
                    // Stops broadcasting only after more than 60000 ms without movement and only
                    // while ADVERTISING, so a connect or unlock in progress is never cut off.
                    if(System.currentTimeMillis()-lastMotionTime>1*60*1000 && state==AdvertiseState.ADVERTISING){
                        stopBleGatt();
                        state=AdvertiseState.INIT_NOT_ADVERTISING;
                        updateNotification("Resting");
                    }
                }
                else {
                    // Any moving sample resets the idle timer, so the one-minute rest window is
                    // measured from the last movement.
                    lastMotionTime=System.currentTimeMillis();
                    // The state is not changed here; it becomes ADVERTISING only in
                    // onStartSuccess, so further moving samples call startBleGatt again until that
                    // callback arrives.
                    if(state==AdvertiseState.INIT_NOT_ADVERTISING){
                        startBleGatt();
                        updateNotification("Broadcasting");
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                Logger.log("Sensor accuracy changed to : "+accuracy);
            }
        };
        // Reports the result of startAdvertising, which arrives asynchronously after startBleGatt
        // returns.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                Logger.log("PeripheralNotificationService Not broadcasting: " + errorCode);
                switch (errorCode) {
                    case ADVERTISE_FAILED_ALREADY_STARTED:
                        Logger.log("PeripheralNotificationService App was already advertising");
                        break;
                    case ADVERTISE_FAILED_DATA_TOO_LARGE:
                        Logger.log("PeripheralNotificationService ADVERTISE_FAILED_DATA_TOO_LARGE");
                        break;
                    case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        Logger.log("PeripheralNotificationService ADVERTISE_FAILED_FEATURE_UNSUPPORTED");
                        break;
                    case ADVERTISE_FAILED_INTERNAL_ERROR:
                        Logger.log("PeripheralNotificationService ADVERTISE_FAILED_INTERNAL_ERROR");
                        break;
                    case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                        Logger.log("PeripheralNotificationService ADVERTISE_FAILED_TOO_MANY_ADVERTISERS");
                        break;
                    default:
                        Logger.log("PeripheralNotificationService Unhandled error: " + errorCode);
                }
                // Every failure code, ALREADY_STARTED included, ends in onAdvertisingFailed, which
                // stops GATT and sets ADVERTISING_FAILED, a state motion alone cannot leave.
                onAdvertisingFailed("Broadcasting failed to start");
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                Logger.log("PeripheralNotificationService Broadcasting successfully");
                // This is the only place the state becomes ADVERTISING, and so the only way the
                // rest timeout in the sensor listener can take effect.
                state=AdvertiseState.ADVERTISING;
                updateNotification("Broadcasting signal");
            }


        };

        // Handles connections to the GATT server; a connection serves only to tell the service
        // which device approached.
        gattServerCallback = new BluetoothGattServerCallback() {

            @Override
            public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
                super.onConnectionStateChange(device, status, newState);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        Logger.log("PeripheralNotificationService new device connected : "+device.getAddress()+ " Name - "+device.getName());
                        // The connection is dropped at once; the device's name and address are
                        // kept through the final parameter captured by the delayed runnable.
                        gattServer.cancelConnection(device);
                        // Drop the incoming connection, then handle the device after a short delay
                        new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper after 1000 ms, so the lookup starts
                                // after the cancelled connection has had time to close.
                                connectToDevice(device.getName(),device.getAddress());
                            }
                        }, 1000);
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        Logger.log("PeripheralNotificationService Disconnected from device");
                    }
                } else {
                    Logger.log("PeripheralNotificationService Error when connecting");

                }
            }


            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                Logger.log("PeripheralNotificationService Device tried to read descriptor: " + descriptor.getUuid());
                Logger.log("PeripheralNotificationService Value: " + Arrays.toString(descriptor.getValue()));
                // Only offset 0 is accepted; the whole descriptor value goes back in one response,
                // and any other offset gets GATT_INVALID_OFFSET.
                if (offset != 0) {
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                    return;
                }
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                        offset, descriptor.getValue());
            }


        };
    }

    /**
     * Stops the GATT server and advertising so a second device cannot start a parallel flow.
     * INIT_CONNECTING keeps the sensor listener from restarting broadcasting until the flow ends.
     */
    void connectToDevice(String deviceName, String deviceAddress)
    {
        stopBleGatt();
        state=AdvertiseState.INIT_CONNECTING;
        this.deviceName = deviceName;
        fetchAccessList();
    }

    /**
     * Request code 9 sends the result to case 9 of onSuccess/onError; the token comes from this
     * service's own session instance.
     */
    void fetchAccessList() {
        Map<String, String> headers = new HashMap<>();
        headers.put("AT", session.getAccessToken());

        new AccessListRequest().execute(headers, session, this, 9);
    }

    /**
     * Request code 10 sends the result to case 10; unlike fetchAccessList it reads the token from
     * the PreferenceStore singleton, not the session field.
     */
    void fetchDeviceKey(String deviceId, String doorId, String nodeId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("AT", PreferenceStore.getInstance().getAccessToken());
        headers.put("nodeId", nodeId);
        headers.put("doorId", doorId);
        headers.put("deviceId", deviceId);

        new DeviceKeyRequest().execute(headers, PreferenceStore.getInstance(), this, 10);
    }

    /**
     * Reset to null at the start of each selectDoorForDevice call.
     */
    DoorInfo door;
    DeviceInfo device;
    NodeInfo node;

    /**
     * Both request failures end in abortWithError, which retries broadcasting after 5 seconds.
     */
    @Override
    public void onError(int errorCode, int requestCode, String msg) {
        switch (requestCode) {

            case 9: {
                // An expired session clears stored preferences and cancels both the unique sync
                // work and any sync work by tag before aborting.
                if (errorCode == ErrorCodes.SESSION_EXPIRED) {
                    session.clearAll();
                    WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(SyncSettings.SYNC_UNIQUE_WORK_NAME);
                    WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(SyncSettings.SYNC_WORK_NAME);
                }
                abortWithError("Error in getting data");
                break;
            }
            case 10: {
                abortWithError("Error in getting data");
                break;
            }

        }
    }

    @Override
    public void onSuccess(Object response, int requestCode) {
        switch (requestCode) {

            case 9: {
                try {
                    AccessListResponse accessListResponse = (AccessListResponse) response;
                    nodes = accessListResponse.getNodes();
                    selectDoorForDevice();
                } catch (NullPointerException e) {
                    abortWithError("Error in getting data");
                    Logger.log("Error thrown in parsing local info");
                }
                break;
            }
            case 10: {
                handleDeviceKey(response);
                break;
            }

        }
    }

    /**
     * Turns the lockType string into a LockEndpoint: NORMAL_LOCK keeps the secret key,
     * PLATFORM_LOCK passes null for it, and SPAC uses the AES communication key and unlock key
     * constructor. A null or unknown type aborts without touching the lock.
     */
    private void handleDeviceKey(Object response) {
        DeviceKey deviceKey = (DeviceKey) response;
        if (deviceKey.getLockType() != null) {
            if (deviceKey.getLockType().equals("NORMAL_LOCK")) {
                Logger.log("Lock Type set as NORMAL");
                Logger.log("Lock Data received");
                currentLock = new LockEndpoint(LockType.NORMAL, deviceKey.getName(), deviceKey.getMAC(), deviceKey.getLockKey(), deviceKey.getSecretKey());
                performUnlock();
            } else if (deviceKey.getLockType().equals("PLATFORM_LOCK")) {
                Logger.log("Lock Type set as PLATFORM");
                currentLock = new LockEndpoint(LockType.PLATFORM, deviceKey.getName(), deviceKey.getMAC(), deviceKey.getLockKey(), null);
                performUnlock();
            } else if (deviceKey.getLockType().equals("SPAC")) {
                Logger.log("Lock Type set as SPAC");
                currentLock = new LockEndpoint(deviceKey.getName(), deviceKey.getMAC(), deviceKey.getKeyAESCommunication(), deviceKey.getUnlockKey());
                performUnlock();
            } else {
                abortWithError("Error in getting data");
            }
        } else {
            abortWithError("Error in getting data");
        }
    }

    /**
     * Success path. It releases the lock manager so the next approach starts from a fresh
     * instance, then resumes broadcasting 3000 ms later. The state stays ACTION_FINISHED until
     * onStartSuccess sets ADVERTISING.
     */
    public void onActionDone() {
        state=AdvertiseState.ACTION_FINISHED;
        updateNotification("Action done");
        vibrateSuccess();
        if (lockManager != null) {
            Logger.log("lockExitLogic : Disconnecting from device");
            lockManager.cleanup();
            lockManager = null;
        }
        new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleGatt();
            }
        }, 3000);
    }

    /**
     * Lock errors are only logged here; the user sees the generic message from abortWithError.
     */
    void onUnlockFailed(LockError2 error) {
        Logger.log("Unlocking failed : "+error.getMessage());
        abortWithError("BLE Action failed");
    }

    /**
     * Leaves the service in ADVERTISING_FAILED, which the sensor listener ignores, so broadcasting
     * resumes only on a new START_BROADCASTING intent or a delayed startBleGatt from another path.
     */
    void onAdvertisingFailed(String message) {
        updateNotification(message);
        state = AdvertiseState.ADVERTISING_FAILED;
        vibrateError();
        stopBleGatt();
    }

    /**
     * Shared failure path. It does not change the state, releases any lock manager, and calls
     * startBleGatt after 5000 ms; the state returns to ADVERTISING only if advertising then
     * starts.
     */
    void abortWithError(String message)
    {
        updateNotification(message);
        vibrateError();
        if (lockManager != null) {
            Logger.log("lockExitLogic : Disconnecting from device");
            lockManager.cleanup();
            lockManager = null;
        }
        new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleGatt();
            }
        }, 5000);
    }

    /**
     * Order matters: createNotification builds notificationBuilder before any updateNotification
     * call and starts the foreground service, and initCallbacks must come before registering the
     * sensor listener.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate of PeripheralNotificationService called");

        nodes = new ArrayList<>();
        session = new PreferenceStore(getApplicationContext());
        state=AdvertiseState.INIT_NOT_ADVERTISING;
        unlockAction = HomeActivity.PendingAction.UNKNOWN;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lastMotionTime=0;
        createNotification();
        initBluetooth();
        initCallbacks();
        // From this point accelerometer samples drive broadcasting, even before any
        // onStartCommand.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy of SensorService called. unregistering callback");
        // Unregistering first keeps a late sensor sample from reopening GATT after it has been
        // stopped.
        sensorManager.unregisterListener(sensorListener);
        stopBleGatt();
        super.onDestroy();
    }



    /**
     * Only an intent with START_BROADCASTING set to true starts broadcasting. A null intent, or
     * the restart intent from onTaskRemoved (which has no extras), stops GATT and shows Resting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.log("onStartCommand of PeripheralNotificationService called");
        if(intent != null && intent.getBooleanExtra("START_BROADCASTING",false)) {
            startBleGatt();
        }
        else {
            stopBleGatt();
            updateNotification("Resting");
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Schedules a one-shot restart of this service 2000 ms later on the ELAPSED_REALTIME clock,
     * which does not wake a sleeping device. The restart intent carries no START_BROADCASTING
     * extra.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log("onTaskRemoved has been called. Restarting in 2 seconds");
        Intent startServiceIntent = new Intent(getApplicationContext(), PeripheralNotificationService.class);
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 16378,
                startServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 2000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }



    /**
     * On Android O and later, creates the channel sp_easy_unlock at minimum importance before
     * posting, because a notification on an unregistered channel is not shown there.
     */
    void createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Easy unlock channel";
            int importance = NotificationManager.IMPORTANCE_MIN;

            NotificationChannel channel = new NotificationChannel("sp_easy_unlock", name,
                    importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent launchIntent = new Intent(this, StartActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                launchIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = null;
        notificationBuilder = new NotificationCompat.Builder(this, "sp_easy_unlock")
                .setContentTitle("Initializing...")
                .setSmallIcon(R.drawable.ic_lock_black)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent)
                .setOngoing(false)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setColor(Logger.getColorCompat(getApplicationContext(), R.color.colorPrimary));

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(2652, notificationBuilder.build());
        // Uses the same id, 2652, as updateNotification, so each status update replaces the
        // foreground notification.
        startForeground(2652,notificationBuilder.build());
    }


    /**
     * Closes any previous server before opening a new one, then adds the service and starts
     * advertising. The state is not set here; the advertise callback reports success or failure
     * later.
     */
    void startBleGatt()
    {
        Logger.log("PeripheralNotificationService - startBLEGatt");
        if (gattServer != null)
            gattServer.close();
        gattServer = bluetoothManager.openGattServer(this, gattServerCallback);
        // openGattServer can return null, for example with Bluetooth off; that goes through
        // onAdvertisingFailed instead of throwing.
        if (gattServer == null) {
            onAdvertisingFailed("Unable to start GATT");
            return;
        }
        gattServer.addService(gattService);
        if (bluetoothAdapter.isMultipleAdvertisementSupported()) {
            Logger.log("PeripheralNotificationService - Started advertising");
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            advertiser.startAdvertising(advertiseSettings, advertiseData, scanResponseData, advertiseCallback);
        } else {
            Logger.log("PeripheralNotificationService - Failed to start advertising");
            onAdvertisingFailed("Multi Adv Not supported");
        }
    }

    /**
     * Walks every node and door and takes the first door whose in-access device name equals
     * deviceName. A null or blank name, or no match, aborts with "Not an accessible device". The
     * lock manager is obtained here and later used by performUnlock.
     */
    void selectDoorForDevice() {
        updateNotification("Connecting...");
        door = null;
        node = null;
        device = null;
        boolean found = false;
        lockManager = CompositeLockManager.getInstance(getApplicationContext());
        Logger.log("Name - "+deviceName);
        if(deviceName!=null && !deviceName.trim().equals(""))
        {
            for (int i = 0; i < nodes.size(); i++) {
                NodeInfo result = nodes.get(i);
                for (int j = 0; j < nodes.get(i).getDoorInfos().size(); j++) {
                    DoorInfo doorInfo = nodes.get(i).getDoorInfos().get(j);
                    if (doorInfo.getInAccessDevice() != null) {
                        if(!found && deviceName.equals(doorInfo.getInAccessDevice().getName()))
                        {
                            // SPAC devices map to UNLOCK_ENTRY, which goes through the platform;
                            // every other type maps to plain UNLOCK.
                            if (doorInfo.getInAccessDevice().getType().equals("SPAC"))
                                unlockAction = HomeActivity.PendingAction.UNLOCK_ENTRY;
                            else
                                unlockAction = HomeActivity.PendingAction.UNLOCK;
                            Logger.log("Device found, proceeding to loading key");
                            found = true;
                            // The key request runs asynchronously; the loop keeps going, but the
                            // found flag blocks any second request for a later door with the same
                            // name.
                            fetchDeviceKey(doorInfo.getInAccessDevice().getDeviceId(), doorInfo.getDoorId(), result.getNodeId());
                        }

                    }
                }
            }
        }


        if (!found) {
            abortWithError("Not an accessible device");
        }
    }

    /**
     * Can be called when nothing was started, because both guards skip. gattServer is closed but
     * not set to null, so startBleGatt closes it again before reopening.
     */
    void stopBleGatt() {

        if(gattServer!=null)
             gattServer.close();
        if(bluetoothAdapter.isEnabled() && advertiser!=null)
             advertiser.stopAdvertising(advertiseCallback);

    }

    void vibrateSuccess() {
        if (vibrator.hasVibrator()) {
            // The pattern waits 50 ms and then vibrates 500 ms; -1 means it plays once with no
            // repeat.
            vibrator.vibrate(new long[]{50, 500}, -1);
        }
    }

    void vibrateError() {
        if (vibrator.hasVibrator()) {
            // Two 100 ms pulses with a 50 ms gap, set apart from the single long success pulse.
            vibrator.vibrate(new long[]{50, 100,50, 100}, -1);
        }
    }

    void performUnlock() {
        state=AdvertiseState.ACTION_ONGOING;
        updateNotification("Unlocking...");
        Logger.log("Action to do : "+unlockAction.toString());
        int customUserId = PreferenceStore.getInstance().getCustomUserId();
        int currentUserId = customUserId;
        // Ids above 500000 are shifted down: 500123 becomes 123, while exactly 500000 stays
        // unchanged because the test is strictly greater.
        if (customUserId > 500000)
            currentUserId = customUserId - 500000;
        // UNLOCK goes through controlLock with the user id; UNLOCK_ENTRY goes through
        // controlLockViaPlatform without one. Both callbacks end in onActionDone or
        // onUnlockFailed.
        if (unlockAction == HomeActivity.PendingAction.UNLOCK) {
            Logger.log("Unlocking the lock");
            lockManager.controlLock(currentLock, LockAction.UNLOCK, currentUserId, new ActionCallback() {

                @Override
                public void onSuccess() {
                    onActionDone();
                }


                @Override
                public void onError(LockError2 error) {
                    onUnlockFailed(error);
                }
            });
        } else if (unlockAction == HomeActivity.PendingAction.UNLOCK_ENTRY) {
            Logger.log("Unlock entry the lock");
            Logger.log("Compound Key : "+currentLock.getUnlockKey());
            lockManager.controlLockViaPlatform(currentLock, LockAction.UNLOCK_ENTRY, new ActionCallback() {

                @Override
                public void onSuccess() {
                    onActionDone();
                }


                @Override
                public void onError(LockError2 error) {
                    onUnlockFailed(error);
                }
            });
        } else {
            Logger.log("Can't support operation in background mode");
            abortWithError("Can't support operation in background mode");
        }
    }

    /**
     * Reuses the single builder, so only the title changes; createNotification must already have
     * run, which onCreate ensures.
     */
    void updateNotification(String content) {
        notificationBuilder.setContentTitle(content);
        notificationManager.notify(2652, notificationBuilder.build());
    }


}
