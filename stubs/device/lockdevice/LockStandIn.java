// Stand-in for a door lock (a device that can't be had here), under Robolectric's Bluetooth
// shadows: it advertises with the scan record the app parses, offers the lock service (0x1110)
// with its write (0x1111) and indicate (0x1112) characteristics, reassembles the SLIP frames the
// app writes in chunks, and answers each command with indications. SpacLockStandIn and
// NormalLockStandIn speak the two protocols; their keys come from the backend stand-in's seed data.
// In firmware-update mode the lock offers its bootloader's DFU service instead (DfuTarget).
package lockdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * When the app connects, onConnection wraps the app's GATT callback, offers either the lock
 * service or the bootloader's DFU service, and reports the connection on the main looper. Bytes
 * written to the write characteristic reach onChunk, decoded frames go to the subclass's onFrame,
 * and its reply() returns as timed indications to the current connection only. The links, the
 * frame buffer and the advertisement are state shared by these steps. A restart drops the links
 * and then calls putInRange, which first withdraws the old advertisement.
 */
public abstract class LockStandIn {
    static final UUID SERVICE = UUID.fromString("00001110-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00001111-0000-1000-8000-00805f9b34fb");
    static final UUID INDICATE = UUID.fromString("00001112-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte END = (byte) 0xC0;
    private static final byte ESC = (byte) 0xDB;

    protected final JsonObject seed;
    protected String name;
    protected final String mac;
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean inFrame;
    private BluetoothGatt gatt;
    /** Every connection the phone has opened to the lock; a restart ends them all. */
    private final java.util.List<BluetoothGatt> links = new java.util.ArrayList<>();
    /** The bootloader while the lock waits in firmware-update mode, else null. */
    private DfuTarget dfu;
    /** What the lock advertises now; a restart replaces it. */
    private ScanResult advertised;
    /** Repeats the advertisement while the lock is in range; a restart or leaving ends it. */
    private java.util.concurrent.ScheduledFuture<?> beacon;
    /** Keeps time for every lock's advertising, in real time as a lock's radio does. */
    private static final java.util.concurrent.ScheduledExecutorService RADIO =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "lock radio");
                thread.setDaemon(true);
                return thread;
            });
    /** Advertisements are sent every this many milliseconds, as often as a lock does. */
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private BluetoothGattCharacteristic indicate;
    /** The app's own callback for the connection. */
    private BluetoothGattCallback callback;
    private int rssi = -55;
    /** Seconds the lock's clock is ahead of the phone's. */
    protected long clockOffset;

    protected LockStandIn(JsonObject seed) {
        this.seed = seed;
        this.name = seed.get("name").getAsString();
        this.mac = seed.get("MAC").getAsString();
    }

    /** The manufacturer data that tells the lock's type and versions. */
    protected abstract byte[] manufacturerData();

    /** Answers one decoded frame; the reply is sent with reply(). */
    protected abstract void onFrame(byte[] data);

    public String getName() {
        return name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Seconds since the epoch on the lock's clock. */
    public long lockTime() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    public void setClockOffset(long seconds) {
        this.clockOffset = seconds;
    }

    /**
     * Starts advertising: a scan that runs, or starts later, hears the lock, again every
     * ADVERTISING_INTERVAL_MS until the lock restarts or leaves.
     */
    public void putInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
        stopAdvertising();
        advertised = advertise();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertised);
        // The next advertisement is handed to the main looper only once it has taken the last one.
        Object phone = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean pending = new java.util.concurrent.atomic.AtomicBoolean();
        beacon = RADIO.scheduleAtFixedRate(() -> {
            if (pending.compareAndSet(false, true)) {
                main.post(() -> {
                    pending.set(false);
                    if (org.robolectric.RuntimeEnvironment.getApplication() != phone) {
                        // The phone this lock was near is gone, as when a test ends: the radio
                        // stops, and the next phone's Bluetooth, perhaps not set up yet, is left alone
                        if (beacon != null) {
                            beacon.cancel(false);
                            beacon = null;
                        }
                    } else if (beacon != null) {
                        advertise();
                    }
                });
            }
        }, ADVERTISING_INTERVAL_MS, ADVERTISING_INTERVAL_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Sends one advertisement to every running scan. */
    private ScanResult advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement()),
                rssi, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return result;
    }

    /** Ends the connections from the lock's side, as a restart does. */
    protected void dropConnection() {
        for (BluetoothGatt link : links) {
            if (shadowOf(link).isConnected()) {
                shadowOf(link).notifyDisconnection(mac);
            }
        }
        links.clear();
        gatt = null;
    }

    /** Restarts in firmware-update mode, advertising under the name with that prefix. */
    protected void enterDfu(String prefix) {
        dfu = new DfuTarget(this, name);
        name = prefix + name.substring(name.indexOf('_'));
    }

    /** After an update the lock restarts its application, under the name it had before. */
    void restartApplication(String appName) {
        name = appName;
        dfu = null;
        stopAdvertising();
        dropConnection();
        main.postDelayed(this::putInRange, 500);
    }

    private void stopAdvertising() {
        if (beacon != null) {
            beacon.cancel(false);
            beacon = null;
        }
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        java.util.Set<ScanResult> results = org.robolectric.util.ReflectionHelpers.getField(scanner, "scanResults");
        results.remove(advertised);
    }

    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = manufacturerData();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(data.length + 3);
        record.write(0xFF);
        record.write(0x59);
        record.write(0x00);
        record.write(data, 0, data.length);
        return record.toByteArray();
    }

    private void onConnection(BluetoothGatt newGatt) {
        links.add(newGatt);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new AsyncGattCallback(app));
        if (dfu != null) {
            shadow.addDiscoverableService(dfu.service(newGatt, app));
        } else {
            gatt = newGatt;
            callback = app;
            inFrame = false;
            frame.reset();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    // The chunk is taken when the app sets the value, before any write is sent,
                    // whereas a real GATT peripheral only receives what writeCharacteristic
                    // transmits; a copy is handled later on the main looper.
                    byte[] chunk = value.clone();
                    main.post(() -> onChunk(chunk));
                    return super.setValue(value);
                }
            };
            indicate = new BluetoothGattCharacteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            indicate.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(indicate);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(indicate);
        }
        main.post(() -> shadow.notifyConnection(mac));
    }

    private void onChunk(byte[] chunk) {
        for (byte b : chunk) {
            if (b == END) {
                if (inFrame && frame.size() > 0) {
                    byte[] raw = frame.toByteArray();
                    frame.reset();
                    inFrame = false;
                    onFrame(unescape(raw));
                } else {
                    inFrame = true;
                    frame.reset();
                }
            } else if (inFrame) {
                frame.write(b);
            }
        }
    }

    private static byte[] unescape(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            // Any byte after ESC other than 0xDC gives ESC here, where SLIP defines only 0xDD for
            // that, and a lone ESC at the end of a frame is kept as a data byte.
            if (raw[i] == ESC && i + 1 < raw.length) {
                out.write(raw[++i] == (byte) 0xDC ? END : ESC);
            } else {
                out.write(raw[i]);
            }
        }
        return out.toByteArray();
    }

    /** Sends a reply: SLIP-framed, in indications of at most 20 bytes. */
    protected void reply(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(END);
        for (byte b : payload) {
            if (b == END) {
                out.write(ESC);
                out.write(0xDC);
            } else if (b == ESC) {
                out.write(ESC);
                out.write(0xDD);
            } else {
                out.write(b);
            }
        }
        out.write(END);
        byte[] bytes = out.toByteArray();
        BluetoothGatt target = gatt;
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            // Indications follow a timer with no confirmation from the app awaited, as a real
            // indication needs; a 45-byte frame goes out at 20, 40 and 60 ms, and a chunk whose
            // connection was dropped or replaced before its turn is discarded.
            main.postDelayed(() -> {
                if (target != null && target == gatt) {
                    callback.onCharacteristicChanged(target, indicate, chunk);
                }
            }, 20 + i);
        }
    }

    /** AES/CTR as the locks use it, with the key's characters zero-padded to a multiple of 16. */
    protected static byte[] aes(int mode, String key, byte[] iv, byte[] data) {
        try {
            byte[] keyBytes = key == null || key.trim().isEmpty() ? new byte[16]
                    : Arrays.copyOf(key.getBytes(StandardCharsets.ISO_8859_1), ((key.length() - 1) / 16 + 1) * 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
