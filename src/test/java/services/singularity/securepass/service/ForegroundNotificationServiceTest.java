/*
 * Drives ForegroundNotificationService under Robolectric against a local Backend and
 * SpacLockStandIn locks, following its NotificationState from scan to entry. Each test starts a
 * fresh process and content providers, grants the Bluetooth and location permissions, switches the
 * adapter on and stores a signed-in session before the service gets its first command. Commands
 * arrive as intents with the extras start_scanning and do_entry, each with a new start id as the
 * system would give, and the tests poll state with Phone.await until a timeout.
 */
package services.singularity.securepass.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.PreferenceStore;
import lockdevice.SpacLockStandIn;
import services.singularity.securepass.R;
import services.singularity.securepass.service.ForegroundNotificationService.NotificationState;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class ForegroundNotificationServiceTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        backend = new Backend();
        PreferenceStore store = PreferenceStore.getInstance();
        store.setCustomUserId(101);
        // The access token comes from a real sign-in against the backend, so later requests from
        // the service carry a token the backend issued.
        store.setAccessToken(backend.signIn("asha@example.com", "asha1234").get("AT").getAsString());
    }

    @After
    public void tearDown() {
        // Stops the backend so its server does not outlive the test.
        backend.stop();
    }

    /** The notification's Scan button. */
    private ForegroundNotificationService scanning() {
        Intent scan = new Intent(app, ForegroundNotificationService.class).putExtra("start_scanning", true);
        // create followed by startCommand with start id 1 mirrors the system creating the service
        // and delivering its first intent.
        return Robolectric.buildService(ForegroundNotificationService.class, scan).create().startCommand(0, 1).get();
    }

    @Test
    public void theNotificationFindsTheStrongestDoorAndEntryOpensIt() {
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        ForegroundNotificationService service = scanning();
        // SCANNING_FOUND is reached once the scan has picked a door; the lock in range is DEV1,
        // whose door is Main Entrance.
        Phone.await(() -> service.state == NotificationState.SCANNING_FOUND, 8000);
        assertEquals("Main Entrance", service.door.getName());

        service.onStartCommand(new Intent(app, ForegroundNotificationService.class).putExtra("do_entry", true), 0, 2);
        Phone.await(() -> service.state == NotificationState.ACTION_FINISHED, 20000);
        // One log on the lock shows the entry actually reached the door.
        assertEquals(1, lock.logs.size());
    }

    @Test
    public void aFailedDoorKeyRequestOffersTheScanAgain() {
        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        ForegroundNotificationService service = scanning();
        Phone.await(() -> service.state == NotificationState.SCANNING_FOUND, 8000);
        // Stopping the server after the door is found makes the door-key request of the entry
        // fail.
        backend.server.stop();

        service.onStartCommand(new Intent(app, ForegroundNotificationService.class).putExtra("do_entry", true), 0, 2);
        // A null lockManager marks the failed attempt as over; the notification's RemoteViews are
        // then inflated to read the first button's label.
        Phone.await(() -> service.lockManager == null, 20000);
        android.view.View shown = service.notification.contentView.apply(app, null);
        assertEquals(app.getString(R.string.ntb_scan),
                ((android.widget.TextView) shown.findViewById(R.id.notification_btn1)).getText().toString());
    }

    @Test
    public void aNewScanIsNotEndedByTheTimeoutOfTheScanBefore() {
        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        ForegroundNotificationService service = scanning();
        // Time of the first scan, used below to wait past any timeout it may have scheduled.
        long firstScan = System.currentTimeMillis();
        Phone.await(() -> service.state == NotificationState.SCANNING_FOUND, 8000);
        service.onStartCommand(new Intent(app, ForegroundNotificationService.class).putExtra("do_entry", true), 0, 2);
        Phone.await(() -> service.state == NotificationState.ACTION_FINISHED, 8000);

        service.onStartCommand(new Intent(app, ForegroundNotificationService.class).putExtra("start_scanning", true), 0, 3);
        Phone.await(() -> service.state == NotificationState.SCANNING_FOUND, 8000);
        // Waits until over 11 seconds have passed since the first scan; the second scan must still
        // be in SCANNING_FOUND, so no timer from the first scan reset it.
        Phone.await(() -> System.currentTimeMillis() > firstScan + 11000, 15000);
        assertEquals(NotificationState.SCANNING_FOUND, service.state);
    }

    @Test
    public void withBluetoothOffTheScanFails() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ForegroundNotificationService service = scanning();
        // With the adapter off the scan fails at start rather than ending in not found.
        Phone.await(() -> service.state == NotificationState.INIT_SCAN_FAILED, 8000);
    }

    @Test
    public void withNoDoorInRangeTheScanEndsInNotFound() {
        ForegroundNotificationService service = scanning();
        // No lock is in range, so the scan runs out and ends in SCANNING_NOT_FOUND within 20
        // seconds.
        Phone.await(() -> service.state == NotificationState.SCANNING_NOT_FOUND, 20000);
    }

    @Test
    public void aFastPowerPressStartsTheNotificationService() {
        // A screen off followed at once by screen on counts as a fast power press, which starts
        // the service with power_clicked_fast set.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Phone.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(true, started.getBooleanExtra("power_clicked_fast", false));
    }
}
