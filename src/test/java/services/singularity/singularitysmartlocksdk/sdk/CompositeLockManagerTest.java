/*
 * Drives the CompositeLockManager, obtained from getInstance, against two simulated Bluetooth
 * locks: a SpacLockStandIn built from seed device DEV1 and a NormalLockStandIn built from DEV2.
 * Each test puts the locks it needs in range and scans so the manager has discovered them. It then
 * sends commands through LockEndpoints built from the same seed keys and waits on an Outcome for
 * "ok", a value, or an expected LockError2. setUp grants the Bluetooth permissions and enables the
 * adapter before the manager is fetched, and tearDown calls cleanup.
 */
package services.singularity.singularitysmartlocksdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import accessmodel.AccessItem;
import app.lock.CredentialType;
import app.lock.LockAction;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockEvent;
import app.lock.LockType;
import backend.Keys;
import lockcallbacks.AccessCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.UnlockFlowCallback;
import lockdevice.NormalLockStandIn;
import lockdevice.SpacLockStandIn;
import testing.Backend;
import testing.Outcome;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class CompositeLockManagerTest {
    /**
     * The user id from which each endpoint's unlock key or user secret is derived; the normal
     * lock's log lines also carry it.
     */
    static final int USER = 101;
    private CompositeLockManager locks;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and an enabled adapter are in place before getInstance, so scanning and
        // connecting are possible from the first call.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Phone.newProcess();
        locks = CompositeLockManager.getInstance(app);
    }

    @After
    public void tearDown() {
        locks.cleanup();
    }

    @Test
    public void scanFindsTheLocksInRange() {
        spac();
        normal();
        List<String> found = scan();
        // The scan helper records "name type firmware", so these strings expect SPAC_0001 of type
        // SPAC with firmware 9, and BSRLWK_0002 of type BSRLWK with firmware 14.
        assertTrue(found.toString(), found.contains("SPAC_0001 SPAC 9"));
        assertTrue(found.toString(), found.contains("BSRLWK_0002 BSRLWK 14"));
    }

    @Test
    public void spacLockUnlocksForEntryAndExit() {
        SpacLockStandIn lock = spac();
        // The scan must come before any command; with nothing discovered, a command ends in
        // LOCK_DEVICE_NOT_DISCOVERED, as aLockOutOfRangeIsReported shows.
        scan();
        Outcome entry = new Outcome();
        locks.controlLockViaPlatform(spacEndpoint(USER), LockAction.UNLOCK_ENTRY, entry);
        assertEquals("ok", entry.get());
        Outcome exit = new Outcome();
        locks.controlLockViaPlatform(spacEndpoint(USER), LockAction.UNLOCK_EXIT, exit);
        assertEquals("ok", exit.get());

        assertEquals(2, lock.logs.size());
        assertEquals(240, lock.logs.get(1).getEvt().getNumber());
    }

    @Test
    public void normalLockUnlocksAndLocksWithTheUsersSecret() {
        NormalLockStandIn lock = normal();
        scan();
        Outcome unlock = new Outcome();
        // Unlike controlLockViaPlatform, controlLock takes the user id as a separate argument; the
        // normal endpoint carries a secret from Keys.userSecret instead of an unlock key.
        locks.controlLock(normalEndpoint(USER), LockAction.UNLOCK, USER, unlock);
        assertEquals("ok", unlock.get());
        Outcome close = new Outcome();
        locks.controlLock(normalEndpoint(USER), LockAction.LOCK, USER, close);
        assertEquals("ok", close.get());

        assertEquals(2, lock.logs.size());
        assertTrue(lock.logs.get(1), lock.logs.get(1).contains(",LC,0,"));
    }

    @Test
    public void timeIsReadAndSetOnBothKindsOfLock() {
        SpacLockStandIn spac = spac();
        NormalLockStandIn normal = normal();
        spac.setClockOffset(-3600);
        scan();
        long now = System.currentTimeMillis() / 1000;
        for (LockEndpoint endpoint : new LockEndpoint[]{spacEndpoint(USER), normalEndpoint(USER)}) {
            Outcome set = new Outcome();
            locks.setLockTime(endpoint, now + 120, set);
            assertEquals("ok", set.get());
            Outcome read = new Outcome();
            locks.getLockTime(endpoint, read);
            assertTrue(Math.abs((Long) read.get() - (now + 120)) < 5);
        }
        assertTrue(Math.abs(normal.lockTime() - spac.lockTime()) < 5);
    }

    @Test
    public void oacCodesAndRfCardsAreAddedAndDeleted() {
        SpacLockStandIn lock = spac();
        scan();
        LockEndpoint endpoint = spacEndpoint(USER);
        long now = System.currentTimeMillis() / 1000;
        Outcome add = new Outcome();
        locks.addKey(endpoint, "481516", 1, now, now + 86400, false, 0, 86400, 0, add);
        assertEquals("ok", add.get());
        Outcome card = new Outcome();
        // The card UID is given as four spaced hex bytes, hence a UID length of 4; the deletion
        // below passes the same bytes without spaces, so both spellings must name the same card.
        locks.addRfCard(endpoint, "04 A2 2B 1C", 0x7F, 0, 86400, now, now + 86400, card);
        assertEquals("ok", card.get());
        assertEquals(481516, lock.oacs.get(0).getKey());
        assertEquals(4, lock.rfids.get(0).getRfidCard().getUidLen());

        Outcome delete = new Outcome();
        locks.deleteKey(endpoint, "481516", delete);
        assertEquals("ok", delete.get());
        Outcome deleteCard = new Outcome();
        locks.deleteRfCard(endpoint, "04A22B1C", deleteCard);
        assertEquals("ok", deleteCard.get());
        assertTrue(lock.oacs.isEmpty() && lock.rfids.isEmpty());
        Outcome missing = new Outcome();
        locks.deleteKey(endpoint, "481516", missing);
        // Deleting a code that is already gone ends in ERROR_CODE_UNDEFINED, not in success.
        assertSame(LockError2.ERROR_CODE_UNDEFINED, missing.error());
    }

    @Test
    public void aNormalLockTakesACodeBeforeItsFirstConnection() {
        normal();
        scan();
        long now = System.currentTimeMillis() / 1000;
        Outcome add = new Outcome();
        // No command has reached the normal lock before this, so adding a code must work as the
        // very first connection.
        locks.addKey(normalEndpoint(USER), "481516", 1, now, now + 86400, false, 0, 86400, 0, add);
        assertEquals("ok", add.get());
    }

    @Test
    public void recordsAreCountedFetchedAndCleared() {
        spac();
        NormalLockStandIn normal = normal();
        scan();
        unlockSpac(USER);
        Outcome normalUnlock = new Outcome();
        locks.controlLock(normalEndpoint(USER), LockAction.UNLOCK, USER, normalUnlock);
        normalUnlock.get();

        Outcome count = new Outcome();
        locks.getDbEntriesCount(spacEndpoint(USER), CredentialType.LOG, count);
        assertEquals(1, count.get());
        Outcome records = new Outcome();
        locks.getDbEntries(spacEndpoint(USER), CredentialType.LOG, 0, 0, records);
        // For a SPAC lock the entries come back as JSON array text, and each entry has an "evt"
        // name such as ENTRY_BLE.
        JsonObject entry = JsonParser.parseString((String) records.get()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("ENTRY_BLE", entry.get("evt").getAsString());
        Outcome clear = new Outcome();
        locks.deleteDb(spacEndpoint(USER), CredentialType.LOG, clear);
        clear.get();
        Outcome empty = new Outcome();
        locks.getDbEntriesCount(spacEndpoint(USER), CredentialType.LOG, empty);
        assertEquals(0, empty.get());

        Outcome normalRecords = new Outcome();
        locks.getDbEntries(normalEndpoint(USER), CredentialType.LOG, 0, 0, normalRecords);
        // For the normal lock the entries come back as comma-separated text; with user 101 the
        // expected fragment is ",LO,0,BLE,101,0".
        assertTrue((String) normalRecords.get(), ((String) normalRecords.get()).contains(",LO,0,BLE," + USER + ",0"));
        Outcome normalClear = new Outcome();
        locks.deleteDb(normalEndpoint(USER), CredentialType.LOG, normalClear);
        normalClear.get();
        assertTrue(normal.logs.isEmpty());
    }

    @Test
    public void aRefusedCommandReachesTheErrorCallbackAndTheLockStaysUsable() {
        SpacLockStandIn lock = spac();
        scan();
        Outcome refused = new Outcome();
        // This endpoint copies DEV1's name, MAC and communication key but derives its unlock key
        // from a wrong base, so the lock refuses the unlock.
        LockEndpoint forged = new LockEndpoint("SPAC_0001", Backend.device("DEV1").get("MAC").getAsString(),
                Backend.device("DEV1").get("keyAESCommunication").getAsString(), Keys.unlockKey("not the lock's key", USER));
        locks.controlLockViaPlatform(forged, LockAction.UNLOCK_ENTRY, refused);
        assertSame(LockError2.ERROR_CODE_UNDEFINED, refused.error());

        unlockSpac(USER);
        // The refused attempt also leaves a record, so the following good unlock is the second
        // record, with error code 0, which shows the lock still works after the refusal.
        assertEquals(0, lock.logs.get(1).getErrCode().getNumber());
    }

    @Test
    public void commandsIssuedWhileAReplyIsAwaitedAreRefusedAsBusy() {
        SpacLockStandIn lock = spac();
        scan();
        Outcome first = new Outcome();
        // The first call is awaited in full; the three calls below are then issued without
        // waiting, so the count and unlock calls arrive while the time reply is pending and are
        // refused as busy.
        locks.getLockTime(spacEndpoint(USER), first);
        first.get();
        Outcome time = new Outcome();
        Outcome count = new Outcome();
        Outcome unlock = new Outcome();
        locks.getLockTime(spacEndpoint(USER), time);
        locks.getDbEntriesCount(spacEndpoint(USER), CredentialType.LOG, count);
        locks.controlLockViaPlatform(spacEndpoint(USER), LockAction.UNLOCK_ENTRY, unlock);
        assertSame(LockError2.LOCK_BUSY_PROCESSING, count.error());
        assertSame(LockError2.LOCK_BUSY_PROCESSING, unlock.error());
        assertTrue(Math.abs((Long) time.get() - lock.lockTime()) < 5);
        // The refused unlock leaves no record on the lock.
        assertTrue(lock.logs.isEmpty());
    }

    @Test
    public void aTokenMismatchIsRetriedWithAFreshToken() {
        SpacLockStandIn lock = spac();
        scan();
        // Only the first token is refused; the manager retries with a new token, and exactly one
        // unlock is recorded.
        lock.refuseNextToken();
        unlockSpac(USER);
        assertEquals(1, lock.logs.size());
    }

    @Test
    public void aLockThatRefusesEveryTokenEndsInTheRetryError() {
        SpacLockStandIn lock = spac();
        scan();
        lock.refuseEveryToken();
        Outcome unlock = new Outcome();
        locks.controlLockViaPlatform(spacEndpoint(USER), LockAction.UNLOCK_ENTRY, unlock);
        // When every token is refused, the retries stop with LOCK_GCT_ERROR_MAX_RETRY_REACHED and
        // nothing is unlocked.
        assertSame(LockError2.LOCK_GCT_ERROR_MAX_RETRY_REACHED, unlock.error());
        assertTrue(lock.logs.isEmpty());
    }

    @Test
    public void aLockOutOfRangeIsReported() {
        Outcome result = new Outcome();
        locks.controlLockViaPlatform(spacEndpoint(USER), LockAction.UNLOCK_ENTRY, result);
        assertSame(LockError2.LOCK_DEVICE_NOT_DISCOVERED, result.error());
    }

    @Test
    public void theUnlockFlowChecksAccessFetchesTheKeyAndUnlocks() {
        // Full flow: sign in, hand the tokens to the manager, fetch the accessible locks, scan
        // with that list, run the unlock flow, then log out. The finally block stops the server
        // even if an assertion fails.
        Backend backend = new Backend();
        try {
            JsonObject session = backend.signIn("asha@example.com", "asha1234");
            List<String> analytics = new ArrayList<>();
            // Records only the names of analytics events, for the containsAll check below.
            locks.setMPEventsCallback((name, params) -> analytics.add(name));
            locks.setTokens(session.get("AT").getAsString(), session.get("RT").getAsString(), "9876543210", "asha@example.com");
            List<List<AccessItem>> access = new ArrayList<>();
            locks.areLocksAccessible(new AccessCallback() {
                @Override
                public void onAccessResult(boolean accessible, List<AccessItem> accessItems) {
                    access.add(accessItems);
                }

                @Override
                public void onError(LockError2 error) {
                    throw new AssertionError(error.toString());
                }
            });
            // Waits until the access callback has delivered its item list, which is then passed to
            // startScanning.
            Phone.await(() -> !access.isEmpty());

            SpacLockStandIn lock = spac();
            // A second lock with DEV1's keys but its own name and MAC; the scan filtered by the
            // access list must not report it, as checked below.
            JsonObject stranger = Backend.device("DEV1").deepCopy();
            stranger.addProperty("name", "SPAC_0009");
            stranger.addProperty("MAC", "C0:FF:EE:00:00:09");
            new SpacLockStandIn(stranger).putInRange();
            List<String> found = new ArrayList<>();
            locks.startScanning(access.get(0), new ScanCallback() {
                @Override
                public void onLockFound(String name, String address, int rssi, String type, int hw, int fw, int bl) {
                    found.add(name);
                }

                @Override
                public void onError(LockError2 error) {
                    found.add(error.toString());
                }
            });
            Phone.await(() -> found.contains("SPAC_0001"));

            List<LockEvent> events = new ArrayList<>();
            Outcome result = new Outcome();
            locks.initiateUnlockProcess("SPAC_0001", false, new UnlockFlowCallback() {
                @Override
                public void onSuccess() {
                    result.onSuccess();
                }

                @Override
                public void onEvent(LockEvent event) {
                    events.add(event);
                }

                @Override
                public void onDeviceTime(long deviceTime) {
                }

                @Override
                public void onError(LockError2 error) {
                    result.onError(error);
                }
            });
            Outcome second = new Outcome();
            // Started while the first flow is still running, so it must be turned away with
            // ERROR_FLOW_GOING_ON without disturbing the first flow.
            locks.initiateUnlockProcess("SPAC_0001", false, flowOutcome(second));
            assertSame(LockError2.ERROR_FLOW_GOING_ON, second.error());
            assertEquals("ok", result.get());
            // The first flow reports exactly two events, unlock then get-time, in that order.
            assertEquals(List.of(LockEvent.UNLOCK_DONE, LockEvent.GET_TIME_DONE), events);
            assertFalse(found.contains("SPAC_0009"));
            assertEquals(1, lock.logs.size());
            // containsAll allows other analytics events to be recorded as well.
            assertTrue(analytics.toString(), analytics.containsAll(List.of("SPSDK_LOCKS_ACCESSIBLE", "SPSDK_UNLOCK_PROCESS_INITIATING")));

            // After logout the manager no longer knows SPAC_0001, so starting the flow fails its
            // sanity check.
            locks.clearDataForLogout();
            Outcome unknown = new Outcome();
            locks.initiateUnlockProcess("SPAC_0001", false, flowOutcome(unknown));
            assertSame(LockError2.ERROR_SANITY_CHECK_FAIL, unknown.error());
        } finally {
            backend.stop();
        }
    }

    /**
     * Adapts an UnlockFlowCallback to an Outcome for tests that need only success or error; events
     * and device time are dropped.
     */
    private UnlockFlowCallback flowOutcome(Outcome outcome) {
        return new UnlockFlowCallback() {
            @Override
            public void onSuccess() {
                outcome.onSuccess();
            }

            @Override
            public void onEvent(LockEvent event) {
            }

            @Override
            public void onDeviceTime(long deviceTime) {
            }

            @Override
            public void onError(LockError2 error) {
                outcome.onError(error);
            }
        };
    }

    private void unlockSpac(int user) {
        Outcome unlock = new Outcome();
        locks.controlLockViaPlatform(spacEndpoint(user), LockAction.UNLOCK_ENTRY, unlock);
        assertEquals("ok", unlock.get());
    }

    /**
     * Returns as soon as the first result arrives, whether a lock or an "error ..." entry; the
     * callback still holds the list, so it can keep growing after return.
     */
    private List<String> scan() {
        List<String> found = new ArrayList<>();
        locks.startScanning(new ScanCallback() {
            @Override
            public void onLockFound(String name, String address, int rssi, String lockType, int hw, int fw, int bl) {
                found.add(name + " " + lockType + " " + fw);
            }

            @Override
            public void onError(LockError2 error) {
                found.add("error " + error);
            }
        });
        Phone.await(() -> found.size() > 0);
        return found;
    }

    private SpacLockStandIn spac() {
        SpacLockStandIn lock = new SpacLockStandIn(Backend.device("DEV1"));
        lock.putInRange();
        return lock;
    }

    private NormalLockStandIn normal() {
        NormalLockStandIn lock = new NormalLockStandIn(Backend.device("DEV2"));
        lock.putInRange();
        return lock;
    }

    private LockEndpoint spacEndpoint(int user) {
        JsonObject d = Backend.device("DEV1");
        // The unlock key is derived from the device's keyBaseUnlock and the given user id, so each
        // user gets a different key for the same lock.
        return new LockEndpoint("SPAC_0001", d.get("MAC").getAsString(), d.get("keyAESCommunication").getAsString(),
                Keys.unlockKey(d.get("keyBaseUnlock").getAsString(), user));
    }

    private LockEndpoint normalEndpoint(int user) {
        JsonObject d = Backend.device("DEV2");
        // Normal endpoints pass LockType.NORMAL explicitly and use the lockKey plus a user secret
        // derived from secretBase and the user id.
        return new LockEndpoint(LockType.NORMAL, "BSRLWK_0002", d.get("MAC").getAsString(),
                d.get("lockKey").getAsString(), Keys.userSecret(d.get("secretBase").getAsString(), user));
    }
}
