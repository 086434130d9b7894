/*
 * Settings screen with a drawer and a switch for the experimental unlock feature, built on the
 * BaseActivity lifecycle. onCreate lets the base set up the session, then binds the layout, fills
 * the drawer header, syncs the switch with the stored flag and attaches listeners. Turning the
 * switch on asks for confirmation before saving the flag and starting
 * PeripheralNotificationService, and then offers a battery optimization guide; turning it off
 * clears the flag and stops the service. Each start also runs the base Bluetooth readiness chain.
 */
package services.singularity.securepass.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.navigation.NavigationView;

import app.ui.binding.SettingsDrawerBinding;

import callback.BleReadyCallback;

import app.support.Logger;
import app.support.PreferenceStore;

import services.singularity.securepass.R;
import services.singularity.securepass.service.PeripheralNotificationService;

public class SettingsActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SettingsDrawerBinding binding;


    private void setupListeners() {
        // Clicks on the nav icon go to onClick; drawer item taps go to
        // BaseActivity.onNavigationItemSelected.
        this.binding.settingsDrawer.toolbarSettings.navIcon.setOnClickListener(this);
        this.binding.navView.setNavigationItemSelectedListener(this);
    }

    private void setupViews() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        TextView navHeaderName = header.findViewById(R.id.nav_header_name);
        navHeaderName.setText(PreferenceStore.getInstance().getFirstName());
        TextView navHeaderMobile = header.findViewById(R.id.nav_header_mobile);
        navHeaderMobile.setText(PreferenceStore.getInstance().getMobileNo());
        // Assigned from the binding so that BaseActivity.onBackPressed closes this drawer.
        this.drawerLayout = this.binding.drawerLayout;
        // Set before the listener is attached below, so restoring the stored state does not open
        // the confirmation dialog.
        this.binding.settingsDrawer.settingsLayout.toggleSwitch.setChecked(this.session.isExperimentalUnlocked());
        updateUnlockStatusText();
        this.binding.settingsDrawer.settingsLayout.toggleSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The label follows the stored flag, not the switch, so call this after the flag changes.
     */
    void updateUnlockStatusText(){
        if (this.session.isExperimentalUnlocked()) {
            this.binding.settingsDrawer.settingsLayout.labelText.setText(R.string.tap_to_unlock_active);
        } else {
            this.binding.settingsDrawer.settingsLayout.labelText.setText(R.string.tap_to_unlock_inactive);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.enable_experimental_unlock) {
            // Turning the switch on only shows the dialog; the flag is saved and the service
            // started only when Ok is pressed.
            if (isChecked) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(getString(R.string.background_location_title));
                dialog.setMessage(getString(R.string.background_location_content));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        session.enableExperimentalUnlock();
                        updateUnlockStatusText();
                        Intent serviceIntent = new Intent(SettingsActivity.this, PeripheralNotificationService.class);
                        serviceIntent.putExtra("START_BROADCASTING", false);

                        // From Android 8.0, a service started while the app may move to the
                        // background has to be started as a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }

                        // This follow-up dialog appears only after the service has been started.
                        // SHOW opens the battery guide.
                        AlertDialog optimizationDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                        optimizationDialog.setTitle(getString(R.string.optimization_title));
                        optimizationDialog.setMessage(getString(R.string.optimization_content));
                        optimizationDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SHOW", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(SettingsActivity.this, OptimizationActivity.class);
                                startActivity(intent);
                            }
                        });
                        optimizationDialog.show();
                    }
                });
                // Back or a tap outside the dialog leaves the switch off, as Deny does
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // setChecked(false) re-enters onCheckedChanged with isChecked false, which
                        // runs the disable branch: the flag is cleared, the label refreshed and
                        // the service stopped.
                        binding.settingsDrawer.settingsLayout.toggleSwitch.setChecked(false);
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        binding.settingsDrawer.settingsLayout.toggleSwitch.setChecked(false);
                    }
                });
                dialog.show();
            } else {
                // Also reached when Deny or a cancel resets the switch.
                this.session.disableExperimentalUnlock();
                updateUnlockStatusText();
                Intent serviceIntent = new Intent(SettingsActivity.this, PeripheralNotificationService.class);
                stopService(serviceIntent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_navBar) {
            // Gravity.LEFT opens the drawer attached to the left edge.
            this.binding.drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate inside Settings Activity called");

        // The layout is set after super.onCreate, so the session and database exist before
        // setupViews reads the session.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);

        this.setupViews();
        this.setupListeners();
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart Called");
        // Runs on every start, so missing permissions or Bluetooth being off can bring up a prompt
        // each time the screen returns; here the callback only logs.
        requestLocationSettings(new BleReadyCallback() {
            @Override
            public void onBleReady() {
                Logger.log("Pre conditions for BLE scanning met");
            }
        });
    }


    @Override
    public void onStop() {
        // BaseActivity.onStop unregisters the Bluetooth state receiver if enableBluetooth
        // registered it.
        super.onStop();
        Logger.log("onStop Called");
    }


}
