/*
 * Shared base for the app's drawer screens. On create it opens the local database, the preference
 * session, an access manager and the Firebase installation id; on resume it fills the drawer
 * header and menu; and it routes drawer choices to other screens or to logout. It also drives a
 * Bluetooth readiness chain: requestLocationSettings stores a BleReadyCallback and, below Android
 * 12, checks location settings; requestBluetoothPermissions asks for missing permissions; and
 * enableBluetooth turns the adapter on, calling the callback once Bluetooth is on. Results return
 * through onActivityResult and onRequestPermissionsResult, which continue the chain or show
 * dialogs pointing to system settings. initBaseComponents schedules the periodic access sync,
 * which logout cancels.
 */
package services.singularity.securepass.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.TimeUnit;

import access.AccessManager;
import callback.BleReadyCallback;
import database.AppDatabase;

import app.support.Logger;
import app.support.PreferenceStore;
import app.support.SyncSettings;

import services.singularity.securepass.R;
import services.singularity.securepass.workers.SyncAccessWorker;

public class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    AppDatabase database;
    PreferenceStore session;
    /**
     * When true, onPause finishes the activity as soon as it leaves the foreground; initialize
     * resets it to false on every create.
     */
    boolean finishOnPause;
    /**
     * Starts as the id stored in the session and is replaced asynchronously once the Firebase
     * installation id arrives.
     */
    String installationId;
    AccessManager accessManager;
    DrawerLayout drawerLayout;
    /**
     * Run when Bluetooth is confirmed on, either directly by enableBluetooth or by the state
     * receiver after STATE_ON; null means nothing is waiting.
     */
    BleReadyCallback bleReadyCallback;
    /**
     * Request code for the location settings resolution; onActivityResult matches on this same
     * value.
     */
    private final int locationRequestCode = 1001;
    /**
     * Set when enableBluetooth registers the state receiver, so onStop unregisters only a receiver
     * this activity registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Static, so it holds the package name set by the latest initialize call and is shared by all
     * instances.
     */
    public static String appPackageName;

    /**
     * Registered only by enableBluetooth after it asks the adapter to turn on; every state is
     * logged, and only STATE_ON continues the readiness chain.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing; it matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.log("Bluetooth has been turned off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.log("Bluetooth is turning off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.log("Bluetooth is on");
                        if (bleReadyCallback != null) {
                            bleReadyCallback.onBleReady();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.log("Bluetooth is turning on");
                        break;
                }

            }
        }
    };

    /**
     * The settings item is visible only while SyncSettings.syncRunning is true, and the add member
     * item only while syncScheduled is true.
     */
    private void updateNavigationMenu() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            Logger.log("navigationView found");
            Menu menu = navigationView.getMenu();
            MenuItem settings = menu.findItem(R.id.nav_settings);
            settings.setVisible(SyncSettings.syncRunning);
            MenuItem addMember = menu.findItem(R.id.nav_add_member);
            addMember.setVisible(SyncSettings.syncScheduled);
        } else {
            Logger.log("navigationView not found");
        }

    }

    private void initialize() {
        this.finishOnPause = false;

        // Kept if already present, so a repeated initialize does not open a second database;
        // onDestroy closes it.
        if (this.database == null) {
            this.database = new AppDatabase(this);
        }

        this.session = new PreferenceStore(getApplicationContext());
        BaseActivity.appPackageName = getApplicationContext().getPackageName();
        // The stored id stays in use until the Firebase lookup below completes, and stays for good
        // if that lookup fails.
        this.installationId = this.session.getUniqueId();

        this.accessManager = new AccessManager(this, this.session);
        // The lookup is asynchronous; on success the prefixed id replaces the field and is saved
        // to the session so the next create starts with it. For example, an installation id abc
        // becomes ANDROID_abc.
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            // Task completed successfully
                            installationId = "ANDROID_" + task.getResult();
                            Logger.log("Firebase instance ID : " + installationId);
                            session.setUniqueId(installationId);
                        } else {
                            Logger.log("Unable to get Installation ID");
                        }
                    }
                });
        // Cleared so that no callback fires until requestLocationSettings supplies one.
        bleReadyCallback = null;
        // During onCreate a subclass such as SettingsActivity has not yet set its layout, so this
        // lookup can return null; initBaseComponents or the subclass assigns the field again
        // later.
        this.drawerLayout = this.findViewById(R.id.drawer_layout);
    }

    /**
     * Finds the drawer once the subclass has set its content view, so that back closes it.
     */
    void initBaseComponents() {
        // Looked up again here because the subclass layout exists by now; the sync work is then
        // scheduled afresh.
        this.drawerLayout = this.findViewById(R.id.drawer_layout);
        schedulePeriodicSync();
    }

    /**
     * The server no longer accepts the session: the user must sign in again.
     */
    void handleSessionExpired() {
        // The long toast is shown first, then logout clears the session and leaves this screen.
        Logger.showMessage(this, "Your session has expired. Please sign in again.", Toast.LENGTH_LONG);
        logout();
    }

    /**
     * Positive action of the rationale dialog in onRequestPermissionsResult: it dismisses the
     * dialog and asks for the permissions again, which leads back to onRequestPermissionsResult.
     */
    private void retryPermissionRequest(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestBluetoothPermissions();
    }

    /**
     * Shown when the system will no longer display the permission prompt itself, so the app
     * details settings page is the only path left; back or an outside tap cannot dismiss it.
     */
    void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Additional permissions needed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dialog.setMessage("In latest Android devices, BLE access & location is needed to scan for and " +
                    "connecting to bluetooth devices. Please grant the access to " +
                    "start the scanning");
        } else {
            dialog.setMessage("In latest Android devices, fine location access is needed to scan for bluetooth " +
                    "devices. Please grant the access to start the scanning");
        }
        dialog.setCancelable(false);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI naming this app opens this app's own details page.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }
        });
        dialog.show();
        Logger.showMessage(this, "You must give permissions from your settings for scanning the locks",
                Toast.LENGTH_LONG);
    }

    /**
     * With no adapter this does nothing; with an enabled adapter it calls the callback at once;
     * otherwise it asks the adapter to enable and waits for STATE_ON in bluetoothStateReceiver.
     */
    void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // On Android 12 and above, enabling needs BLUETOOTH_CONNECT; without it the method
                // returns and the callback is not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mBluetoothAdapter.enable();
                // The flag is set before registering so that onStop knows to unregister.
                this.receiverRegistered = true;
                IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);
            } else {
                if (this.bleReadyCallback != null) {
                    this.bleReadyCallback.onBleReady();
                }
            }
        }
    }

    /**
     * Returns true so the tapped item shows as selected; the drawer is closed after every item,
     * including ids that match no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_add_member) {
            // Same flag that controls this item's visibility in updateNavigationMenu.
            if (SyncSettings.syncScheduled) {
                openAddDevice();
            } else {
                Logger.showMessage(this, "Coming soon !!", Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.nav_apps) {
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_walkthrough) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("GO_TO_HOME", true);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            if (SyncSettings.syncRunning) {
                openSettings();
            } else {
                Logger.showMessage(this, "Coming soon !!", Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.nav_logout) {
            this.logout();
        }

        // Found by id here instead of through the drawerLayout field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the location settings resolution started in requestLocationSettings: OK
        // continues to the permission step, CANCELED shows showLocationDialog, and any other
        // result code does nothing.
        if (requestCode == this.locationRequestCode) {
            if (resultCode == RESULT_OK) {
                requestBluetoothPermissions();
            }
            if (resultCode == RESULT_CANCELED) {
                showLocationDialog();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Null-checked because the field is null when the layout has no view with id
        // drawer_layout.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in initialize.
        this.database.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.finishOnPause) {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // request code used for the location / bluetooth permission request
        if (requestCode == 8167) {

            boolean permissionsGranted = false;
            // Only the first entry decides the outcome; an empty array, which Android delivers
            // when the request is interrupted, counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            }
            if (permissionsGranted) {
                Logger.log("All permissions granted");
                this.enableBluetooth();
            } else {
                Logger.log("Some/All permissions not granted");

                // The rationale dialog is shown if the system would still display its prompt for
                // at least one permission; if the check returns false for all of them, as after a
                // permanent denial, the user is sent to app settings instead.
                boolean showRationale = false;
                for (String perm : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, perm)) {
                        showRationale = true;
                    }
                }
                if (showRationale) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle("Additional permissions needed");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        dialog.setMessage("In latest Android devices, Nearby devices permission is needed " +
                                "to scan for and connecting to bluetooth devices. Please grant the access to " +
                                "start the scanning");
                    } else {
                        dialog.setMessage("In latest Android devices, precise location access is needed " +
                                "to scan for bluetooth devices. Please grant the access to " +
                                "start the scanning");
                    }
                    // Unlike showPermissionDialog, this dialog stays cancelable, so back dismisses
                    // it without a retry.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            (di, which) -> retryPermissionRequest(di, which));

                    dialog.show();
                } else {
                    showPermissionDialog();
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on each resume so changes to the saved name and number appear; the values come
        // from the PreferenceStore singleton, not the session field.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            View header = navigationView.getHeaderView(0);
            TextView navHeaderName = header.findViewById(R.id.nav_header_name);
            navHeaderName.setText(PreferenceStore.getInstance().getFirstName());
            TextView navHeaderMobile = header.findViewById(R.id.nav_header_mobile);
            navHeaderMobile.setText(PreferenceStore.getInstance().getMobileNo());
        } else {
            Logger.log("navigationView not found");
        }
        // Also runs on each resume, so menu visibility follows the current SyncSettings flags.
        this.updateNavigationMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("onStop of base activity called");
        // The flag is cleared first; if unregistering still throws IllegalArgumentException, the
        // exception is only logged.
        try {
            if (this.receiverRegistered) {
                this.receiverRegistered = false;
                this.unregisterReceiver(bluetoothStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            Logger.log("Receiver is not registered, not unable to unregister mBLEStateChangeReceiver");
        }
    }

    /**
     * Entry point of the Bluetooth readiness chain; the callback is kept in bleReadyCallback and
     * runs only after every later step succeeds.
     */
    void requestLocationSettings(BleReadyCallback callback) {
        this.bleReadyCallback = callback;
        // for Android 12 and above we don't need to request the location settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.requestBluetoothPermissions();
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Listeners tied to this activity are removed when it stops, so a result that arrives
        // after onStop is dropped.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Logger.log("All location settings are satisfied.");
                requestBluetoothPermissions();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.log("Location settings are not satisfied");
                // Only resolvable failures show the system dialog; any other failure, or a
                // SendIntentException, ends the chain without a message.
                if (e instanceof ResolvableApiException) {
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(BaseActivity.this, locationRequestCode);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    /**
     * Request location and bluetooth permission.
     */
    void requestBluetoothPermissions() {
        String[] permissions = null;
        // Android 12 and above need the Nearby devices permissions; older versions need location
        // permissions for scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }

        // Stops at the first missing permission; if any is missing the whole set is requested, and
        // the system prompts only for those not yet granted. With all granted it goes straight to
        // enableBluetooth.
        boolean havePermissions = true;
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(this, s)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.log("Permission - " + s + " not granted");
                havePermissions = false;
                break;
            }
        }

        if (!havePermissions) {
            // 8167 must match the code checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions,
                    8167);
        } else {
            this.enableBluetooth();
        }
    }

    /**
     * Clears stored session data, cancels the periodic sync both by unique name and by tag, then
     * returns to StartActivity.
     */
    void logout() {
        this.session.clearAll();

        // clear ongoing sync worker
        WorkManager.getInstance(getApplicationContext())
                .cancelUniqueWork(SyncSettings.SYNC_UNIQUE_WORK_NAME);

        // clear all work tagged for sync
        WorkManager.getInstance(getApplicationContext())
                .cancelAllWorkByTag(SyncSettings.SYNC_WORK_NAME);

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP removes the activities above an existing StartActivity in the task; this
        // activity is also finished explicitly.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * This is called to start access list sync worker.
     */
    protected void schedulePeriodicSync() {
        Logger.log("Setting up periodic work");
        // specify constraints on when the work should run
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .build();

        PeriodicWorkRequest syncRequest = new PeriodicWorkRequest.Builder(SyncAccessWorker.class,
                SyncSettings.SYNC_PERIOD_MINUTES, TimeUnit.MINUTES)
                .addTag(SyncSettings.SYNC_WORK_NAME)
                .setConstraints(constraints)
                .setInitialDelay(SyncSettings.SYNC_POLICY, TimeUnit.MINUTES)
                .build();

        // REPLACE cancels any existing work under the unique name, so each call restarts the
        // schedule and its initial delay.
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(
                SyncSettings.SYNC_UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                syncRequest
        );
        // Makes the add member item visible on the next updateNavigationMenu and lets a drawer tap
        // open AddDeviceActivity.
        SyncSettings.syncScheduled = true;
    }


    void openAddDevice() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        // If AddDeviceActivity is already in the task, the activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Shown when the user cancels the location resolution dialog; OK opens the system location
     * settings, and the dialog cannot be dismissed any other way.
     */
    void showLocationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Location access");
        dialog.setMessage("In latest Android devices, location needs to be turned on to scan for bluetooth devices");
        dialog.setCancelable(false);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
            }
        });
        dialog.show();
        Logger.showMessage(this, "You must enable your GPS from your settings for scanning the locks",
                Toast.LENGTH_LONG);
    }
}
