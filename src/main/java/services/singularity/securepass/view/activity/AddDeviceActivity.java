/*
 * Guides the user through adding a lock: pick a lock type, scan over Bluetooth for matching locks,
 * tap one to register it with the server, and, for NORMAL and SPAC locks, write the server's keys
 * to the lock. Control runs through onResume, onDeviceTypeSelected, startScan, addScannedDevice
 * and onDeviceClicked, then into the ApiCallback methods; every addDevice request uses request
 * code 14. The chosen deviceType steers each of these steps. The devices list holds the scan
 * results by row position, and handler carries the delayed success dialog, which errors from the
 * lock writes cancel.
 */
package services.singularity.securepass.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import tuples.ValueTriple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiService;

import app.support.Logger;

import services.singularity.securepass.R;
import services.singularity.securepass.retrofit.model.responses.AddDeviceResponse;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;

import app.lock.KeyInfo;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockType;

import lockcallbacks.LockResultCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.InitCallback;

import api.ApiCallback;
import api.ErrorCodes;
import callback.BleReadyCallback;

public class AddDeviceActivity extends BaseActivity implements ApiCallback {

    /**
     * Fetched only once a device type is chosen, so it is still null before that; onPause checks
     * for this.
     */
    CompositeLockManager lockManager;
    /**
     * UNKNOWN until the type dialog is answered; while UNKNOWN, startScan and onDeviceClicked take
     * none of their branches.
     */
    LockType deviceType;

    /**
     * Scan results as (name, MAC, svid), or (lock id, type, svid) for PLATFORM locks; a row's
     * click index is its position here, so entries are only ever appended.
     */
    private List<ValueTriple<String, String, Integer>> devices;
    private LinearLayout devicesList;
    private ProgressBar progressBar;

    /**
     * Set on each click and read back in onSuccess. The response is therefore applied to the
     * most recently clicked device.
     */
    private int selectedIndex;
    private TextView loadingDesc;
    /**
     * Bound to the main looper; the delayed success dialog is the only thing posted to it in this
     * class.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        deviceType = LockType.UNKNOWN;
        devices = new ArrayList<>();

        devicesList = findViewById(R.id.devices_list);
        progressBar = findViewById(R.id.loading);
        loadingDesc = findViewById(R.id.loading_desc);
        handler = new Handler(getApplicationContext().getMainLooper());
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lockManager != null) {
            lockManager.cleanup();
        }
    }

    @Override
    protected void onDestroy() {
        // The success dialog is not shown once the screen is gone
        cancelRedirect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the type prompt reappears each time the screen returns to the
        // foreground; being non-cancellable, it has to be answered before scanning can start.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Choose device type")
                .setItems(R.array.device_types,
                        (dialogInterface, i) -> onDeviceTypeSelected(dialogInterface, i))
                .setCancelable(false);

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void onDeviceTypeSelected(DialogInterface dialogInterface, int i) {
        Logger.log("Selected device type : " + i);

        // Item index to lock type: 0 is SPAC, 1 NORMAL, 2 PLATFORM; any other index leaves
        // deviceType as it was.
        switch (i){
            case 0 : deviceType = LockType.SPAC; break;
            case 1 : deviceType = LockType.NORMAL; break;
            case 2 : deviceType = LockType.PLATFORM; break;
        }

        lockManager = CompositeLockManager.getInstance(getApplicationContext());
        // startScan waits for the onBleReady callback rather than running straight away.
        requestLocationSettings(new BleReadyCallback() {
            @Override
            public void onBleReady() {
                Logger.log("Started scanning");
                startScan();
            }
        });
    }

    /**
     * Adds a list row for a scan result unless an entry with the same first and second values is
     * already present.
     */
    void addScannedDevice(ValueTriple<String, String, Integer> deviceDetails){
        boolean exists = false;
        for(int i = 0; i < devices.size(); i++){
            ValueTriple<String, String, Integer> item = devices.get(i);

            // The svid is not compared: (lock-A, MAC-1, 3) followed by (lock-A, MAC-1, 5) keeps
            // only the first entry and its row.
            if(item.getFirst().equals(deviceDetails.getFirst()) && item.getSecond().equals(deviceDetails.getSecond())){
                exists = true;
            }
        }

        if(!exists){
            devices.add(deviceDetails);

            // Inflated against the list for its layout parameters but not attached; addView below
            // attaches it.
            View rowView = LayoutInflater.from(AddDeviceActivity.this).inflate(R.layout.devices_list_row, devicesList, false);
            TextView nameView = rowView.findViewById(R.id.device_name);
            TextView macView = rowView.findViewById(R.id.device_MAC);

            nameView.setText(deviceDetails.getFirst());
            macView.setText(deviceDetails.getSecond());

            // Captured per row; because the entry and the row are added together, the row's index
            // equals the entry's index, e.g. the third distinct device gets 2.
            int position = devices.size() - 1;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceClicked(position);
                }
            });

            devicesList.addView(rowView);
        }
    }

    /**
     * Registers the tapped device with the server. PLATFORM locks are first initialised over
     * Bluetooth and the returned lock data is sent; NORMAL and SPAC send name and MAC directly.
     * Any other type sends nothing.
     */
    public void onDeviceClicked(int position){

        // Saved before any request so onSuccess can find the device once the server answers.
        selectedIndex = position;
        String BLEName = devices.get(position).getFirst();
        if(deviceType == LockType.SPAC){
            // Every occurrence of SPACP becomes SPAC before the name is sent, e.g. SPACP12 becomes
            // SPAC12.
            BLEName = BLEName.replace("SPACP", "SPAC");
        }

        String MAC = devices.get(position).getSecond();
        Logger.log("Clicked at position : " + position);

        loadingDesc.setText("Activating Device. Please wait ...");
        // Here BLEName and MAC hold the lock id and type that startScan stored for platform
        // results.
        if(deviceType == LockType.PLATFORM){

            Logger.log("Initing device with : " + BLEName + " " + MAC);
            // BLEName is reassigned above, so it is not effectively final and the callback needs
            // this copy.
            String finalBLEName = BLEName;
            lockManager.initLock(BLEName, MAC, new InitCallback() {
                @Override
                public void onLockInitialized(String lockData) {
                    Logger.log("Init device success : " + lockData);

                    HashMap<String, String> payload = new HashMap<>();
                    payload.put("type", "PLATFORM_LOCK");
                    payload.put("BLEName", finalBLEName);
                    payload.put("lockData", lockData);

                    // The progress bar is shown only after init succeeds; an init error is only
                    // logged.
                    showProgress();
                    ApiService apiPost = new ApiService();
                    apiPost.addDevice(payload, session, AddDeviceActivity.this,
                            14);
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Init device failed : " + error.getDescription());
                }
            });
        }
        else if(deviceType == LockType.NORMAL || deviceType == LockType.SPAC){

            HashMap<String, String> payload = new HashMap<>();
            payload.put("type", deviceType == LockType.NORMAL ?
                    "NORMAL_LOCK"
                    : "SPAC");

            payload.put("BLEName", BLEName);
            payload.put("MAC", MAC);
            payload.put("forceUpdate", "false");

            payload.put("DFI", "NONE");
            showProgress();
            // 14 is the request code that onSuccess responds to.
            new ApiService().addDevice(payload, session, this,
                    14);
        }
    }

    void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Non-cancellable, so one of its buttons must be pressed; both finish this screen, and the
     * positive one first opens DashboardActivity with GO_TO_ZONES, which makes it load the zones
     * page.
     */
    void showSuccessDialog(Integer customDeviceID){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDeviceActivity.this);
        alertDialog.setTitle("Device added")
                .setMessage("Successfully activated the device. Please assign it from dashboard or reach out to the installation partner for accessing it. The Device ID is " + customDeviceID)
                .setPositiveButton("Go to dashboard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent dashIntent = new Intent(AddDeviceActivity.this, DashboardActivity.class);
                        dashIntent.putExtra("GO_TO_ZONES", true);
                        startActivity(dashIntent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false);

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Shows the success dialog after 10 seconds for NORMAL locks and 5 seconds otherwise. The
     * timer drives it, not the lock write's success callback, so only an error callback arriving
     * before it fires stops it.
     */
    void scheduleRedirect(Integer customDeviceID){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog(customDeviceID);
            }
        }, deviceType == LockType.NORMAL ? 10000 : 5000);
    }

    void cancelRedirect(){
        // The null token removes every callback and message pending on this handler, which here
        // means any scheduled success dialog.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the scan for the chosen type; each result goes through addScannedDevice, so rows
     * appear as locks are found. The progress bar is shown even when the type matches neither
     * branch.
     */
    void startScan(){
        loadingDesc.setVisibility(View.VISIBLE);
        showProgress();
        if(deviceType == LockType.PLATFORM){
            lockManager.startPlatformScan(new ScanCallback() {
                @Override
                public void onError(LockError2 error) {
                    Logger.log("Starting Scan Failed : " + error.getDescription());
                }

                @Override
                public void onLockFound(String lockId, String type, int svid, String BLEName,
                                         int rssi, int battery, int power) {

                    // Lock id and type fill the name and MAC slots, so the list row shows them and
                    // onDeviceClicked reads them back from there.
                    addScannedDevice(new ValueTriple<>(lockId, type, svid));
                }
            });
        }
        else if(deviceType == LockType.NORMAL || deviceType == LockType.SPAC){
            lockManager.startScanning(new ScanCallback() {
                @Override
                public void onLockFound(String BLEName, String BLEMac, int svid, String type, int rssi,
                                                      int battery, int power) {

                    // && binds tighter than ||, so this keeps lock names that are either SPAC
                    // names while SPAC is chosen or non-SPAC names while NORMAL is chosen.
                    if(Logger.isLockName(BLEName) &&
                            (Logger.isSpacName(BLEName) && deviceType == LockType.SPAC
                                    ||  !Logger.isSpacName(BLEName) && deviceType == LockType.NORMAL)
                    ){

                        addScannedDevice(new ValueTriple<>(BLEName, BLEMac, svid));
                    }
                }

                @Override
                public void onError(LockError2 error) {
                    Logger.log("Starting Scan Failed : " + error.getDescription());
                }
            });
        }
    }


    /**
     * Failure path for addDevice: hides the progress bar, toasts server errors other than code 9
     * and no-network errors, and logs out on an expired session; any other type only hides the
     * bar.
     */
    @Override
    public void onError(int type, int code, String message) {
        hideProgress();
        if(type == ErrorCodes.SERVER_ERROR && code != 9){
            Logger.showToast(this, message, Toast.LENGTH_SHORT);
        }
        else if(type == ErrorCodes.NO_INTERNET){
            Logger.showToast(this, "Error : " + message, Toast.LENGTH_SHORT);
        }
        else if(type == ErrorCodes.SESSION_EXPIRED){
            logout();
        }
    }

    @Override
    public void onSuccess(Object responseData, int requestCode) {
        // Only request code 14, the addDevice call from onDeviceClicked, is handled.
        if(requestCode == 14){
            hideProgress();
            AddDeviceResponse response = (AddDeviceResponse) responseData;
            // PLATFORM locks were initialised before the request, so only the dialog remains.
            if(deviceType == LockType.PLATFORM){
                Logger.showToast(this, "Added device successfully", Toast.LENGTH_LONG);
                showSuccessDialog(response.getCustomDeviceId());
            }
            else if(deviceType == LockType.NORMAL || deviceType == LockType.SPAC){

                ValueTriple<String, String, Integer> device = devices.get(selectedIndex);
                if(deviceType == LockType.NORMAL){

                    Logger.log("Lock Type set as NORMAL");
                    LockEndpoint endpoint = new LockEndpoint(LockType.NORMAL,
                            device.getFirst(), device.getSecond(), null, null);
                    // Writes the server-issued name and the mk, sk and lk values to the lock
                    // identified by the scanned name and MAC.
                    lockManager.provision(endpoint, response.getName(),
                            response.getMk(), response.getSk(), response.getLk(),
                            new LockResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(LockError2 error) {
                            cancelRedirect();
                            Logger.showToast(AddDeviceActivity.this, "Failed configuring device, try again later", Toast.LENGTH_SHORT);
                        }
                    });
                    // Scheduled as soon as provision is started, not when it completes; a
                    // provision error within the 10-second delay cancels the dialog.
                    scheduleRedirect(response.getCustomDeviceId());
                }
                else{
                    Logger.log("Lock Type set as SPAC");
                    // The endpoint takes the scanned name and MAC plus two fixed strings; every
                    // KeyInfo field below is copied unchanged from the response.
                    LockEndpoint endpoint = new LockEndpoint(device.getFirst(), device.getSecond(), "1234567890ABCDEF", "DUMMY_KEY");

                    KeyInfo info = new KeyInfo();
                    info.masterPassword = response.getMasterPassword();
                    info.keyBaseUnlock = response.getKeyBaseUnlock();
                    info.keyAESCommunication = response.getKeyAESCommunication();
                    info.keyAESUnlock = response.getKeyAESUnlock();
                    info.keyOAC = response.getKeyOAC();
                    info.tzPolarity = response.getTZPolatiry();
                    info.tzHour = response.getTZHour();
                    info.tzMin = response.getTZMin();
                    info.bac = response.getBAC();
                    info.bts = response.getBTS();
                    info.aith = response.getAITH();
                    info.bps = response.getBPS();
                    info.ea = response.getEA();
                    info.goa = response.getGOA();
                    info.goad = response.getGOAD();
                    info.ud = response.getUD();
                    info.ufd = response.getUFD();
                    info.tsd = response.getTSD();
                    info.tsi = response.getTSI();
                    info.tsc = response.getTSC();
                    info.pswd = response.getPSWD();
                    info.minTemp  = response.getMinTemp();
                    info.maxTemp  = response.getMaxTemp();
                    info.tempThreshold  = response.getTempThreshold();

                    // The config holds lock keys, so its contents are not logged
                    Logger.log("Lock config being set");
                    // Like provision, the outcome only matters on error, which cancels the
                    // scheduled dialog.
                    lockManager.setConfiguration(endpoint, info, new LockResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(LockError2 error) {
                            cancelRedirect();
                            Logger.showToast(AddDeviceActivity.this, "Failed configuring device, try again later", Toast.LENGTH_SHORT);
                        }
                    });
                    // Same timer as the NORMAL branch, but 5 seconds because deviceType is SPAC
                    // here.
                    scheduleRedirect(response.getCustomDeviceId());
                }
            }
        }
    }
}
