package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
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

import java.util.HashMap;
import java.util.Map;

import api.ApiCallback;
import app.support.PreferenceStore;
import lockdevice.NormalLockStandIn;
import lockdevice.SpacLockStandIn;
import requests.AccessListRequest;
import services.singularity.securepass.R;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private Backend backend;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        store = new PreferenceStore(app);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Signs Asha in as StartActivity does: the user, the tokens and the access list stored. */
    private HomeActivity home(java.util.function.Consumer<JsonObject> seedChange) {
        backend = new Backend(seedChange);
        JsonObject session = backend.signIn("asha@example.com", "asha1234");
        store.setCustomUserId(session.get("customUserId").getAsInt());
        store.setUserId(session.get("userId").getAsString());
        store.setFirstName(session.get("firstName").getAsString());
        store.setMobileNo(session.get("mobileNo").getAsString());
        store.setAccessToken(session.get("AT").getAsString());
        store.markWhatsNewSeen();
        boolean[] loaded = {false};
        Map<String, String> params = new HashMap<>();
        params.put("AT", store.getAccessToken());
        new AccessListRequest().execute(params, store, new ApiCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                loaded[0] = true;
            }

            @Override
            public void onError(int errType, int code, String msg) {
                throw new AssertionError(msg);
            }
        }, 9);
        Phone.await(() -> loaded[0]);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private HomeActivity home() {
        return home(seed -> { });
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void signingInEndsOnHomeWithTheUsersSites() {
        backend = new Backend();
        JsonObject session = backend.signIn("asha@example.com", "asha1234");
        store.setCustomUserId(session.get("customUserId").getAsInt());
        store.setAccessToken(session.get("AT").getAsString());
        store.markWhatsNewSeen();
        Robolectric.buildActivity(StartActivity.class).setup();
        Phone.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View sites = home.findViewById(R.id.node_container);
        assertEquals(2, ((android.view.ViewGroup) sites).getChildCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeWithoutAStoredListGoesBackToSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sitesAndDoorsShowWithValidityAndDays() {
        HomeActivity home = home();
        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        Phone.await(() -> text(home, R.id.door_name).equals("Main Entrance"), 8000);

        assertEquals("Head Office", text(home, R.id.node_name));
        assertEquals("Validity : All Day", text(home, R.id.validity));
        assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.door_container)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.active_card_entry).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_card).getVisibility());
    }

    @Test
    public void spacEntryUnlocksUploadsLogsMarksAttendanceAndRunsQueuedCommands() {
        HomeActivity home = home();
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        Phone.await(() -> home.findViewById(R.id.active_card_entry).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.active_card_entry).hasOnClickListeners(), 8000);

        home.findViewById(R.id.active_card_entry).performClick();
        Phone.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);

        JsonObject stored = backend.server.findDevice("DEV1");
        Phone.await(() -> stored.getAsJsonArray("commands").size() == 0, 20000);
        JsonArray logs = stored.getAsJsonArray("logs");
        assertEquals(1, logs.size());
        assertEquals("ENTRY_BLE", logs.get(0).getAsJsonObject().get("evt").getAsString());
        assertTrue(lock.logs.isEmpty());
        assertEquals(1, lock.oacs.size());
        assertEquals(1, lock.rfids.size());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT"));
        TextView attendance = home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT").getView()
                .findViewById(R.id.mark_attendance);
        assertEquals("Attendance marked", attendance.getText().toString());
    }
}
