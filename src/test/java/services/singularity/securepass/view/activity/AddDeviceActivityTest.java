/*
 * Walks AddDeviceActivity through registering new locks under Robolectric, with the LockStandIn
 * classes for each lock kind and a local Backend whose server records what gets registered. add
 * opens the screen, picks a lock type from the first dialog by position, waits for the scan to
 * list a lock and taps the first row; the tests then wait for the Device added dialog and compare
 * the keys and data the server holds with what the lock was given. Only an access token is stored,
 * through a new PreferenceStore, before the screen opens.
 */
package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.PreferenceStore;
import lockdevice.NormalLockStandIn;
import lockdevice.PlatformLockStandIn;
import lockdevice.SpacLockStandIn;
import services.singularity.securepass.R;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private Application app;
    private Backend backend;
    private ActivityController<AddDeviceActivity> screenController;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        backend = new Backend();
        new PreferenceStore(app).setAccessToken(backend.signIn("asha@example.com", "asha1234").get("AT").getAsString());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the screen, picks the type and taps the first lock the scan lists. */
    private AddDeviceActivity add(int type) {
        screenController = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        AddDeviceActivity screen = screenController.get();
        // The type picker is the latest dialog right after setup; its item view comes from the
        // adapter so performItemClick fires the screen's listener with that position.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        ViewGroup list = screen.findViewById(R.id.devices_list);
        // The list fills only once the scan reports a lock, so the tap waits for at least one row.
        Phone.await(() -> list.getChildCount() > 0, 8000);
        list.getChildAt(0).performClick();
        return screen;
    }

    private static AlertDialog awaitAddedDialog() {
        // Any dialog is not enough, since the type picker is one too: the wait holds until a
        // showing AlertDialog carries the title Device added.
        Phone.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle) != null
                && "Device added".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle))
                .getText().toString()), 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewNormalLockGetsTheKeysTheServerHandsOut() {
        NormalLockStandIn lock = new NormalLockStandIn(Backend.factoryNew("BSRLWK_0100", "C0:FF:EE:00:01:00"));
        lock.putInRange();
        add(1);
        awaitAddedDialog();
        // The new lock is found as DEV4 on the server; its lockKey must equal the key the lock now
        // holds, so the issued keys reached it.
        JsonObject registered = backend.server.findDevice("DEV4");
        assertEquals(registered.get("lockKey").getAsString(), lock.getLockKey());
    }

    @Test
    public void aNewSpacLockIsConfiguredAndTheDashboardOpensOnItsZones() {
        SpacLockStandIn lock = new SpacLockStandIn(Backend.factoryNew("SPACP_0100", "C0:FF:EE:00:01:01"));
        lock.putInRange();
        add(0);
        AlertDialog added = awaitAddedDialog();
        JsonObject registered = backend.server.findDevice("DEV4");
        assertEquals("SPAC", registered.get("type").getAsString());
        // The AES communication key the server issued is the one now configured on the lock.
        assertEquals(registered.get("keyAESCommunication").getAsString(), lock.getCommunicationKey());

        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("GO_TO_ZONES", false));
    }

    @Test
    public void leavingTheScreenBeforeTheSuccessDialogShowsNone() {
        SpacLockStandIn lock = new SpacLockStandIn(Backend.factoryNew("SPACP_0100", "C0:FF:EE:00:01:01"));
        lock.putInRange();
        add(0);
        // A communication key other than the factory one shows the lock is mid-configuration when
        // the screen is left.
        Phone.await(() -> !SpacLockStandIn.FACTORY_KEY.equals(lock.getCommunicationKey()), 8000);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        screenController.pause().stop().destroy();
        // Ten seconds of main-looper time give any pending callback its chance to show the success
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // The latest dialog is still the one from before leaving, so nothing was shown on the
        // destroyed screen.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPlatformLockIsInitialisedThenRegisteredWithItsLockData() {
        new PlatformLockStandIn(Backend.factoryNew("PLATFORM_0100", "C0:FF:EE:00:01:02"), true).putInRange();
        add(2);
        awaitAddedDialog();
        assertEquals("Added device successfully", ShadowToast.getTextOfLatestToast());
        // The server holds non-empty lockData for the platform lock once registration ends.
        assertTrue(backend.server.findDevice("DEV4").get("lockData").getAsString().length() > 0);
    }

    @Test
    public void aLockTheServerAlreadyKnowsIsRefused() {
        // DEV2 is already on the server, so adding it is refused with a toast.
        new NormalLockStandIn(Backend.device("DEV2")).putInRange();
        AddDeviceActivity screen = add(1);
        Phone.await(() -> "This device is already registered".equals(ShadowToast.getTextOfLatestToast()), 8000);
        // The loading indicator is hidden again after the refusal.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }
}
