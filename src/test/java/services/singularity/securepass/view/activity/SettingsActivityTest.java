/*
 * Robolectric tests of the settings screen's tap-to-unlock switch. Turning it on asks for
 * confirmation. The positive answer stores the flag, starts PeripheralNotificationService without
 * broadcasting, then offers a second dialog that opens OptimizationActivity. Turning it off clears
 * the flag and stops the service, while refusing or cancelling the first dialog puts the switch
 * back off. A last test checks that the battery guide's title names the phone's maker.
 */
package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.support.PreferenceStore;
import services.singularity.securepass.R;
import services.singularity.securepass.service.PeripheralNotificationService;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private PreferenceStore store;

    /**
     * Bluetooth permissions are granted and the adapter enabled before any activity is built, so
     * each test starts on a phone where both are already on.
     */
    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        store = new PreferenceStore(app);
        store.setFirstName("Asha");
    }

    /**
     * Clicks a button on the most recently shown dialog, then idles the main looper so work the
     * click posted has run before the caller asserts; the latest dialog must be an AlertDialog or
     * the cast throws.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tapToUnlockStartsTheServiceThenOffersTheBatteryGuideAndStopsWhenTurnedOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat toggle = settings.findViewById(R.id.enable_experimental_unlock);
        TextView status = settings.findViewById(R.id.tap_to_unlock);
        assertEquals(app.getString(R.string.tap_to_unlock_inactive), status.getText().toString());

        toggle.setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(store.isExperimentalUnlocked());
        assertEquals(app.getString(R.string.tap_to_unlock_active), status.getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PeripheralNotificationService.class.getName(), service.getComponent().getClassName());
        // The default passed is true, so this passes only when the extra is present and set to
        // false.
        assertFalse(service.getBooleanExtra("START_BROADCASTING", true));

        // This second press acts on the newer dialog shown after the service started, not on the
        // confirmation already answered.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizationActivity.class.getName(), guide.getComponent().getClassName());

        // No dialog is pressed here: switching off takes effect at once, flag and service stop
        // included.
        toggle.setChecked(false);
        assertFalse(store.isExperimentalUnlocked());
        assertEquals(PeripheralNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void denyingOrDismissingTheServiceLeavesTapToUnlockOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat toggle = settings.findViewById(R.id.enable_experimental_unlock);
        toggle.setChecked(true);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        // Cancelling is a separate path from the negative button; the idle lets the cancel
        // handling run before the switch is checked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertFalse(store.isExperimentalUnlocked());
        // A null next started service shows that neither refusal nor cancel started anything.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void theBatteryGuideShowsThePhonesMaker() {
        OptimizationActivity guide = Robolectric.buildActivity(OptimizationActivity.class).setup().get();
        android.view.ViewGroup content = guide.findViewById(R.id.doki_content);
        String title = ((TextView) content.getChildAt(0)).getText().toString();
        // The title is passed as the failure message, and both sides are lowercased so the maker's
        // case doesn't matter.
        assertTrue(title, title.toLowerCase().contains(android.os.Build.MANUFACTURER.toLowerCase()));
    }
}
