/*
 * Drives PeripheralNotificationService, which advertises from the phone and lets a lock connect to
 * it as a central, under Robolectric against a local Backend. broadcasting starts the service with
 * START_BROADCASTING and waits for ADVERTISING; lockConnects then plays a central's connection on
 * the service's GATT server, and the tests follow AdvertiseState to the outcome. The last two
 * tests check when ScreenReceiver at boot and OptimizationActivity's lifecycle start the service,
 * and with which extra.
 */
package services.singularity.securepass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.lock.LockError2;
import app.support.PreferenceStore;
import lockcallbacks.ScanCallback;
import lockdevice.SpacLockStandIn;
import services.singularity.securepass.receiver.ScreenReceiver;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class PeripheralNotificationServiceTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        backend = new Backend();
        PreferenceStore store = PreferenceStore.getInstance();
        store.setCustomUserId(101);
        store.setAccessToken(backend.signIn("asha@example.com", "asha1234").get("AT").getAsString());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The service as the app starts it in the background, advertising. */
    private PeripheralNotificationService broadcasting() {
        Intent intent = new Intent(app, PeripheralNotificationService.class).putExtra("START_BROADCASTING", true);
        PeripheralNotificationService service = Robolectric.buildService(PeripheralNotificationService.class, intent)
                .create().startCommand(0, 1).get();
        // Returning only once ADVERTISING is reached means a connection is never played before the
        // service is advertising.
        Phone.await(() -> service.state == PeripheralNotificationService.AdvertiseState.ADVERTISING);
        return service;
    }

    /** A lock connects to the phone's GATT server as a central. */
    private static void lockConnects(PeripheralNotificationService service, String name, String mac) {
        // The name matters: SPAC_0999 rather than SPAC_0001 is what puts a lock outside the user's
        // access in the tests below.
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(lock).setName(name);
        // gattServer is private, so it is read by reflection; notifyConnection then delivers the
        // connection callback as if the lock had connected.
        BluetoothGattServer server = ReflectionHelpers.getField(service, "gattServer");
        shadowOf(server).notifyConnection(lock);
    }

    @Test
    public void aLockThatConnectsToTheBroadcastingPhoneIsUnlocked() {
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        // Home's scan, before the app went to the background, is what makes the lock known to the SDK.
        boolean[] seen = {false};
        CompositeLockManager.getInstance(app).startScanning(new ScanCallback() {
            @Override
            public void onLockFound(String name, String address, int rssi, String lockType, int hw, int fw, int bl) {
                seen[0] = true;
            }

            @Override
            public void onError(LockError2 error) {
            }
        });
        // The service is started only after the scan has reported the lock at least once.
        Phone.await(() -> seen[0], 8000);
        PeripheralNotificationService service = broadcasting();

        lockConnects(service, "SPAC_0001", "C0:FF:EE:00:00:01");
        // ACTION_FINISHED with a single log whose error code is 0 shows the unlock completed on
        // the lock.
        Phone.await(() -> service.state == PeripheralNotificationService.AdvertiseState.ACTION_FINISHED, 20000);
        assertEquals(1, lock.logs.size());
        assertEquals(0, lock.logs.get(0).getErrCode().getNumber());
    }

    @Test
    public void aLockOutsideTheUsersAccessIsNotOpenedAndThePhoneAdvertisesAgain() {
        PeripheralNotificationService service = broadcasting();
        // No lock is in range and the name lies outside the user's access.
        lockConnects(service, "SPAC_0999", "C0:FF:EE:00:09:99");
        // The service first starts connecting, then gives up and returns to ADVERTISING rather
        // than staying stuck.
        Phone.await(() -> service.state == PeripheralNotificationService.AdvertiseState.INIT_CONNECTING, 8000);
        Phone.await(() -> service.state == PeripheralNotificationService.AdvertiseState.ADVERTISING, 10000);
    }

    @Test
    public void afterBootTheServiceStartsOnlyWhenTapToUnlockIsOn() {
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the setting off, boot starts nothing; enabling experimental unlock makes the same
        // broadcast start the service.
        assertNull(shadowOf(app).getNextStartedService());
        PreferenceStore.getInstance().enableExperimentalUnlock();
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PeripheralNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withTapToUnlockOnTheServiceBroadcastsOnlyWhileTheAppIsInTheBackground() {
        PreferenceStore.getInstance().enableExperimentalUnlock();
        org.robolectric.android.controller.ActivityController<services.singularity.securepass.view.activity.OptimizationActivity> screen =
                Robolectric.buildActivity(services.singularity.securepass.view.activity.OptimizationActivity.class).setup();
        Phone.await(() -> shadowOf(app).peekNextStartedService() != null);
        // The default of true makes a missing extra fail: while the screen is in front the service
        // is started with START_BROADCASTING false.
        assertEquals(false, shadowOf(app).getNextStartedService().getBooleanExtra("START_BROADCASTING", true));

        // Pausing and stopping the screen sends the app to the background, which starts the
        // service again with broadcasting on.
        screen.pause().stop();
        Phone.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(PeripheralNotificationService.class.getName(), background.getComponent().getClassName());
        assertTrue(background.getBooleanExtra("START_BROADCASTING", false));
    }
}
