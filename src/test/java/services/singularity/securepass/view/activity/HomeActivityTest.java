/*
 * Runs HomeActivity end to end under Robolectric against a local Backend and the SpacLockStandIn,
 * NormalLockStandIn and PlatformLockStandIn locks. home stores a signed-in session and the access
 * list the way the sign-in flow does, then opens the screen; tests put a lock in range, wait for
 * the entry card to become live and click it, long-press it for the admin menu, or use the drawer
 * and site list. Results are checked on the screen, in toasts and dialogs, on the lock and in the
 * records the backend server keeps per device, with Phone.await polling against a timeout since
 * scans and requests complete asynchronously.
 */
package services.singularity.securepass.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import api.ApiCallback;
import app.support.PreferenceStore;
import lockdevice.NormalLockStandIn;
import lockdevice.PlatformLockStandIn;
import lockdevice.SpacLockStandIn;
import requests.AccessListRequest;
import services.singularity.singularitysmartlocksdk.sdk.dfu.DFUService;
import services.singularity.securepass.R;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private Backend backend;
    private PreferenceStore store;
    /**
     * Kept so idCardAndVisitorInvitesFollowTheSite can recreate the same screen.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        app = RuntimeEnvironment.getApplication();
        Phone.startProviders();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Tests write session values through this store before opening the screen.
        store = new PreferenceStore(app);
    }

    @After
    public void tearDown() {
        // Some tests never build a backend, so there may be nothing to stop.
        if (backend != null) {
            backend.stop();
        }
    }

    /** Signs Asha in as StartActivity does: the user, the tokens and the access list stored. */
    private HomeActivity home(java.util.function.Consumer<JsonObject> seedChange) {
        // seedChange edits the backend's seed data before it serves, letting a test change access
        // days or memberships.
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
        // The access list is fetched and stored before HomeActivity opens, since without a stored
        // list the screen goes back to sign-in.
        new AccessListRequest().execute(params, store, new ApiCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                loaded[0] = true;
            }

            @Override
            public void onError(int errType, int code, String msg) {
                // Any failure to load the list fails the test at once instead of opening a screen
                // with no sites.
                throw new AssertionError(msg);
            }
        }, 9);
        // The screen opens only once the list is in the store.
        Phone.await(() -> loaded[0]);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        return homeController.get();
    }

    private HomeActivity home() {
        // No change to the seed.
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
        // StartActivity runs for real here to check that it hands over to HomeActivity on its own.
        Robolectric.buildActivity(StartActivity.class).setup();
        Phone.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The intent StartActivity sent opens HomeActivity, so whatever extras it carries are
        // kept.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View sites = home.findViewById(R.id.node_container);
        // The seeded user belongs to two sites, so two site views are listed.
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
        // The lock comes into range after the screen opened, so the wait covers the scan picking
        // it up.
        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        Phone.await(() -> text(home, R.id.door_name).equals("Main Entrance"), 8000);

        assertEquals("Head Office", text(home, R.id.node_name));
        assertEquals("Validity : All Day", text(home, R.id.validity));
        // Both doors of the first site are listed even though only one lock is in range.
        assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.door_container)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.active_card_entry).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_card).getVisibility());
    }

    @Test
    public void spacEntryUnlocksUploadsLogsMarksAttendanceAndRunsQueuedCommands() {
        HomeActivity home = home();
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        // Waits for both visibility and a click listener, so the click below is not lost on a card
        // that cannot act yet.
        Phone.await(() -> home.findViewById(R.id.active_card_entry).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.active_card_entry).hasOnClickListeners(), 8000);

        home.findViewById(R.id.active_card_entry).performClick();
        // The wait ends once any AlertDialog shows after the entry.
        Phone.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);

        JsonObject stored = backend.server.findDevice("DEV1");
        // Commands queued on the server for DEV1 are run on the lock; the list empties once they
        // are done.
        Phone.await(() -> stored.getAsJsonArray("commands").size() == 0, 20000);
        JsonArray logs = stored.getAsJsonArray("logs");
        assertEquals(1, logs.size());
        assertEquals("ENTRY_BLE", logs.get(0).getAsJsonObject().get("evt").getAsString());
        // After the upload the lock's own log list is empty, while the server holds exactly the
        // ENTRY_BLE record.
        assertTrue(lock.logs.isEmpty());
        // The queued commands left one entry in each of the lock's oacs and rfids.
        assertEquals(1, lock.oacs.size());
        assertEquals(1, lock.rfids.size());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT"));
        TextView attendance = home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT").getView()
                .findViewById(R.id.mark_attendance);
        assertEquals("Attendance marked", attendance.getText().toString());
    }

    /** Waits for the entry button of the closest door to be live. */
    private static void awaitEntry(HomeActivity home) {
        // Visibility alone is not enough; the click listener is what makes a click act.
        Phone.await(() -> home.findViewById(R.id.active_card_entry).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.active_card_entry).hasOnClickListeners(), 8000);
    }

    private static AlertDialog awaitDialog(Object previous) {
        // Passing the previous dialog skips it, so the wait ends only on a newly shown
        // AlertDialog; null accepts any.
        Phone.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View field(View view) {
        // A leaf that is not an EditText gives null; an EditText is returned as is.
        if (view instanceof EditText || !(view instanceof android.view.ViewGroup)) {
            return view instanceof EditText ? view : null;
        }
        // Depth-first: children are searched in order and the first EditText found wins.
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** After an action, taps the done screen and long-presses Entry again: the admin menu. */
    private static AlertDialog adminMenuAgain(HomeActivity home) {
        // The done view takes the screen from the finished action back to the door before the next
        // long press.
        home.findViewById(R.id.action_done_wrapper).performClick();
        awaitEntry(home);
        home.findViewById(R.id.active_card_entry).performLongClick();
        return awaitDialog(null);
    }

    private static void choose(AlertDialog menu, int item) {
        ListView list = menu.getListView();
        // The item view comes from the adapter so the click reports that position to the dialog's
        // listener.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void normalLockEntryUnlocksAndUploadsItsRecords() {
        HomeActivity home = home();
        NormalLockStandIn lock = new NormalLockStandIn(Backend.device("DEV2"));
        lock.putInRange();
        // DEV2's door is Server Room; the screen shows it once the scan reports the lock.
        Phone.await(() -> text(home, R.id.door_name).equals("Server Room"), 8000);
        awaitEntry(home);

        home.findViewById(R.id.active_card_entry).performClick();
        JsonObject stored = backend.server.findDevice("DEV2");
        Phone.await(() -> stored.has("logs") && stored.getAsJsonArray("logs").size() > 0, 20000);
        // The server stores the normal lock's records as non-empty strings, unlike the SPAC logs
        // with their evt field.
        assertTrue(stored.getAsJsonArray("logs").get(0).getAsString().length() > 0);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT"));
    }

    @Test
    public void outsideTheAccessHoursTheDoorStaysShut() {
        HomeActivity home = home(seed -> {
            // Seven false days leave the user no day with access.
            JsonArray days = new JsonArray();
            for (int i = 0; i < 7; i++) {
                days.add(false);
            }
            // Applied to the first access entry of the user's first membership.
            seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("memberships").get(0).getAsJsonObject()
                    .getAsJsonArray("accessInfo").get(0).getAsJsonObject().add("daysofWeek", days);
        });
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        awaitEntry(home);

        home.findViewById(R.id.active_card_entry).performClick();
        // No wait is needed: the refusal dialog is already showing when the click returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.out_of_access_duration_title), shadowOf(dialog).getTitle().toString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT"));
        // Nothing was uploaded for DEV1, so no unlock ran.
        assertFalse(backend.server.findDevice("DEV1").has("logs"));
    }

    @Test
    public void adminMenuRestartsSnoozesPushesSettingsAndGuardsClearingLogs() {
        HomeActivity home = home();
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        awaitEntry(home);

        // performLongClick returns true when the long press is consumed, which opens the admin
        // menu.
        assertTrue(home.findViewById(R.id.active_card_entry).performLongClick());
        // Item 0 of the admin menu restarts the lock.
        choose(awaitDialog(null), 0);
        Phone.await(() -> lock.getRestarts() == 1, 20000);
        assertEquals("Restart success. You must hear a beep sound now", ShadowToast.getTextOfLatestToast());

        AlertDialog menu = adminMenuAgain(home);
        // Item 9 opens a list of snooze choices, whose item 0 snoozes the alert.
        choose(menu, 9);
        choose(awaitDialog(menu), 0);
        Phone.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Snoozed Alert till"), 20000);
        // The snooze end on the lock is in seconds since the epoch, so it is compared with the
        // current time divided by 1000.
        assertTrue(lock.getGoaSnoozeUntil() > System.currentTimeMillis() / 1000);

        menu = adminMenuAgain(home);
        choose(menu, 9);
        AlertDialog reasons = awaitDialog(menu);
        // Choice 1 leads to a dialog asking for minutes; confirming it empty is rejected with a
        // toast.
        choose(reasons, 1);
        awaitDialog(reasons).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.await(() -> "Enter the minutes to snooze".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // Item 7 pushes the server's settings to the lock; its time-zone hour and communication
        // key must then match the server's record.
        choose(adminMenuAgain(home), 7);
        Phone.await(() -> "Successfully configured SPAC device".equals(ShadowToast.getTextOfLatestToast()), 20000);
        JsonObject server = backend.server.findDevice("DEV1");
        assertEquals(server.getAsJsonObject("config").get("tZHour").getAsLong(), lock.getConfigs().getTzhour());
        assertEquals(server.get("keyAESCommunication").getAsString(), lock.getConfigs().getKeyAesCommunication());

        menu = adminMenuAgain(home);
        // Item 8 guards clearing logs with a password dialog; 000000 is refused.
        choose(menu, 8);
        AlertDialog password = awaitDialog(menu);
        ((EditText) field(password.getWindow().getDecorView())).setText("000000");
        // field found the dialog's input by searching its decor view, wherever it sits in the
        // tree.
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminMenuEnrolsAFingerprintOnAPlatformLockWithTheAdminKey() {
        // Copies the first membership's access entries onto the second, giving the user access at
        // the second site, where DEV3 is.
        HomeActivity home = home(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("memberships")
                .get(1).getAsJsonObject().add("accessInfo", seed.getAsJsonArray("users").get(0).getAsJsonObject()
                        .getAsJsonArray("memberships").get(0).getAsJsonObject().get("accessInfo")));
        new PlatformLockStandIn(Backend.device("DEV3"), false).putInRange();
        ViewGroup sites = home.findViewById(R.id.node_container);
        // Tapping the second site shows its doors; Loading Bay is DEV3's door.
        sites.getChildAt(1).performClick();
        Phone.await(() -> text(home, R.id.door_name).equals("Loading Bay"), 8000);
        awaitEntry(home);

        home.findViewById(R.id.active_card_entry).performLongClick();
        AlertDialog menu = awaitDialog(null);
        // Item 6 enrols a fingerprint, and item 0 of the dialog that follows starts it.
        choose(menu, 6);
        choose(awaitDialog(menu), 0);
        Phone.await(() -> "Successfully registered fingerprint".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The server maps fingerprint slot 1 to the signed-in user's id.
        assertEquals(backend.server.findDevice("DEV3").getAsJsonObject("fingerprints").get("1").getAsString(),
                store.getUserId());

        // Back on the door view, a plain entry must now open the platform lock.
        home.findViewById(R.id.action_done_wrapper).performClick();
        awaitEntry(home);
        home.findViewById(R.id.active_card_entry).performClick();
        Phone.await(() -> home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT") != null, 20000);
    }

    @Test
    public void idCardAndVisitorInvitesFollowTheSite() {
        HomeActivity home = home();
        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        awaitEntry(home);

        home.findViewById(R.id.invite_visitor).performClick();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), invite.getComponent().getClassName());
        // The invite carries the current site's id, N1, for the dashboard's visitor page.
        assertEquals("N1", invite.getStringExtra("NODE_ID"));
        assertTrue(invite.getBooleanExtra("INVITE_VISITOR", false));

        home.findViewById(R.id.id_card).performClick();
        Phone.await(() -> home.getSupportFragmentManager().findFragmentByTag("ID_CARD_FRAGMENT") != null);
        // A rotation recreates the screen and the card with it
        HomeActivity rotated = homeController.recreate().get();
        // The card is found again by tag on the recreated screen.
        assertNotNull(rotated.getSupportFragmentManager().findFragmentByTag("ID_CARD_FRAGMENT"));
    }

    @Test
    public void anExpiredSessionSignsTheUserOut() {
        HomeActivity home = home();
        // Every token the server gave out is now invalid, so the refresh meets a rejected session.
        backend.server.expireSessions();
        home.onRefresh();
        Phone.await(() -> home.isFinishing(), 8000);
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // -1 shows the stored user id was cleared on sign-out.
        assertEquals(-1, store.getCustomUserId());
    }

    @Test
    public void anOfferedFirmwareUpdateRunsThroughTheDfuServiceToTheNewRevision() {
        HomeActivity home = home();
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        awaitEntry(home);
        home.findViewById(R.id.active_card_entry).performClick();
        // The first dialog after entry is the firmware update offer.
        AlertDialog offer = awaitDialog(null);
        assertEquals(app.getString(R.string.dfu_alert_title), shadowOf(offer).getTitle().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // As the system does, each DFU service the app starts (bootloader, then application) runs.
        Phone.await(() -> {
            Intent dfu = shadowOf(app).getNextStartedService();
            if (dfu != null) {
                assertEquals(DFUService.class.getName(), dfu.getComponent().getClassName());
                Robolectric.buildService(DFUService.class, dfu).create().startCommand(0, 1);
            }
            return backend.server.findDevice("DEV1").has("DFI");
        }, 60000);
        // The device's DFI on the server must equal the expected revision string once both stages
        // ran.
        assertEquals("SPAC_V3_V10.0_V2", backend.server.findDevice("DEV1").get("DFI").getAsString());
        // The snackbar then reports the update as finished.
        assertEquals(app.getString(R.string.dfu_finished), ((TextView) home.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void whenNoLockAnswersTheScanCanBeRetried() {
        HomeActivity home = home();
        View none = home.findViewById(R.id.scanning_failed_to_start_wrapper);
        // With nothing in range the scan gives up and shows the retry view within 20 seconds.
        Phone.await(() -> none.getVisibility() == View.VISIBLE, 20000);

        new SpacLockStandIn(Backend.device("DEV1")).putInRange();
        // Tapping the retry view scans again, now finding DEV1.
        none.performClick();
        awaitEntry(home);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Main Entrance", text(home, R.id.door_name));
    }

    @Test
    public void drawerShowsTheUserAndOpensItsPagesAndLogsOut() {
        HomeActivity home = home();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.nav_view);
        // The header shows the stored first name.
        assertEquals("Asha", ((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString());
        assertTrue(drawer.getMenu().findItem(R.id.nav_add_member).isVisible());
        // Settings is hidden, yet selecting it still answers with a coming-soon toast.
        assertFalse(drawer.getMenu().findItem(R.id.nav_settings).isVisible());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        assertEquals("Coming soon !!", ShadowToast.getTextOfLatestToast());

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_walkthrough));
        Intent walkthrough = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), walkthrough.getComponent().getClassName());
        // The walkthrough is opened with GO_TO_HOME set.
        assertTrue(walkthrough.getBooleanExtra("GO_TO_HOME", false));
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_apps));
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));
        assertTrue(home.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the stored user id to -1, as an expired session does.
        assertEquals(-1, store.getCustomUserId());
    }

    @Test
    public void withoutTheServerTheDoorKeyIsNotFetchedAndTheDoorStaysShut() {
        HomeActivity home = home();
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        awaitEntry(home);
        // The server stops only after the entry card is live, so the scan succeeds and just the
        // door-key fetch fails.
        backend.server.stop();

        home.findViewById(R.id.active_card_entry).performClick();
        Phone.await(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertTrue(lock.logs.isEmpty());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UNLOCK_FRAGMENT"));
        // The done view is shown so the user can go back, while nothing reached the lock.
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_done_wrapper).getVisibility());
    }

    @Test
    public void anUpdateInTheStoreIsDownloadedAndInstalledOnRestart() {
        // The update must be on offer before the screen starts so its check finds it.
        com.google.android.play.core.appupdate.StoreStandIn.offerUpdate();
        HomeActivity home = home();
        Phone.await(() -> home.isSnackbarShown()
                && "An update has just been downloaded.".equals(((TextView) home.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()), 8000);

        // The snackbar's action installs the downloaded update.
        home.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // offered starts true, so the wait below passes only once the listener has run and seen an
        // availability other than 2.
        boolean[] offered = {true};
        com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(app).getAppUpdateInfo()
                .addOnSuccessListener(info -> offered[0] = info.updateAvailability() == 2);
        Phone.await(() -> !offered[0]);
    }
}
