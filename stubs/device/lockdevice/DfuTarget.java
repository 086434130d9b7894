// Part of the lock stand-in (see LockStandIn): the lock's bootloader while it waits in
// firmware-update mode, a target of the Secure DFU protocol that Nordic's DFU library speaks with
// DFU packages: service 0xFE59 with a control point (requests, answered by notifications) and a
// packet characteristic (the data). It takes the init packet (the command object) and the image
// (data objects), answers selects and checksums, checks the image against the init packet (the
// lock's hardware, size and CRC32) and, once the image is complete, restarts the lock's application
// with the versions the package carried. The init packet is the backend stand-in's (backend/Firmware).
package lockdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.zip.CRC32;

class DfuTarget {
    static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final int COMMAND = 1;
    private static final int DATA = 2;
    private static final int MAX_COMMAND_SIZE = 256;
    private static final int MAX_DATA_SIZE = 4096;
    private static final int SUCCESS = 1;
    private static final int OP_CODE_NOT_SUPPORTED = 2;
    private static final int INVALID_PARAM = 3;
    private static final int INSUFFICIENT_RESOURCES = 4;
    private static final int INVALID_OBJECT = 5;
    private static final int OPERATION_NOT_PERMITTED = 8;
    private static final int OPERATION_FAILED = 10;

    private final LockStandIn lock;
    private final String appName;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    /** The image as received so far: the executed data objects and the one being written. */
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int objectType = COMMAND;
    private int objectEnd;
    private int executed;
    private JsonObject init;
    private int packetsPerReceipt;
    private int packets;

    /** The bootloader of a lock whose application runs under that name. */
    DfuTarget(LockStandIn lock, String appName) {
        this.lock = lock;
        this.appName = appName;
    }

    /** A characteristic that hands on each value the phone writes, and notifies the phone of values. */
    private final class Characteristic extends BluetoothGattCharacteristic {
        private final Consumer<byte[]> written;

        Characteristic(UUID uuid, int properties, Consumer<byte[]> written) {
            super(uuid, properties, PERMISSION_WRITE);
            this.written = written;
        }

        @Override
        public boolean setValue(byte[] value) {
            byte[] copy = value.clone();
            lock.main.post(() -> written.accept(copy));
            return super.setValue(value);
        }

        void notify(BluetoothGatt gatt, BluetoothGattCallback app, byte[] value) {
            super.setValue(value);
            app.onCharacteristicChanged(gatt, this);
        }
    }

    /** The DFU service as one connection sees it; answers go to that connection's callback. */
    BluetoothGattService service(BluetoothGatt gatt, BluetoothGattCallback app) {
        Characteristic[] point = new Characteristic[1];
        point[0] = new Characteristic(CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, request -> {
            byte[] response = answer(request);
            point[0].notify(gatt, app, response);
            if (response[1] == 4 && response[2] == SUCCESS && init != null && executed == size()) {
                lock.main.postDelayed(this::activate, 100);
            }
        });
        point[0].addDescriptor(new BluetoothGattDescriptor(LockStandIn.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        Characteristic packet = new Characteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                data -> {
                    (objectType == COMMAND ? command : image).write(data, 0, data.length);
                    if (objectType == DATA && packetsPerReceipt > 0 && ++packets % packetsPerReceipt == 0) {
                        point[0].notify(gatt, app, response(3, SUCCESS, image.size(), crc(image)));
                    }
                });
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(point[0]);
        service.addCharacteristic(packet);
        org.robolectric.Shadows.shadowOf(gatt).allowCharacteristicNotification(point[0]);
        return service;
    }

    /** Carries out one request of the control point and gives the response. */
    private byte[] answer(byte[] request) {
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.get() & 0xFF;
        switch (op) {
            case 1: { // create an object of a type and size
                // Any type but COMMAND counts as data, here and in select. A Nordic bootloader
                // rejects unknown types as unsupported.
                int type = in.get();
                int size = in.getInt();
                if (type == COMMAND) {
                    if (size > MAX_COMMAND_SIZE) {
                        return response(op, INSUFFICIENT_RESOURCES);
                    }
                    command.reset();
                    init = null;
                } else if (init == null) {
                    return response(op, OPERATION_NOT_PERMITTED);
                } else if (size > MAX_DATA_SIZE || executed + size > size()) {
                    return response(op, INVALID_PARAM);
                } else {
                    truncate(executed);
                    packets = 0;
                }
                objectType = type;
                objectEnd = (type == DATA ? executed : 0) + size;
                return response(op, SUCCESS);
            }
            case 2: // packet receipt notifications
                packetsPerReceipt = in.getShort() & 0xFFFF;
                return response(op, SUCCESS);
            case 3: // checksum of the current object type
                ByteArrayOutputStream received = objectType == COMMAND ? command : image;
                return response(op, SUCCESS, received.size(), crc(received));
            case 4: // execute
                return response(op, execute());
            case 6: { // select an object type
                objectType = in.get();
                ByteArrayOutputStream selected = objectType == COMMAND ? command : image;
                return response(op, SUCCESS, objectType == COMMAND ? MAX_COMMAND_SIZE : MAX_DATA_SIZE,
                        selected.size(), crc(selected));
            }
            // Other requests of the protocol, such as ping and abort, get OP_CODE_NOT_SUPPORTED
            // here, where a Nordic bootloader carries them out.
            default:
                return response(op, OP_CODE_NOT_SUPPORTED);
        }
    }

    private int execute() {
        if (objectType == COMMAND) {
            try {
                // The init packet is read as JSON, and only its hardware version is checked. A
                // Nordic init packet is a protobuf message.
                JsonObject packet = JsonParser.parseString(command.toString(StandardCharsets.UTF_8)).getAsJsonObject();
                if (packet.get("hardwareVersion").getAsInt() != lock.seed.get("hardwareVersion").getAsInt()) {
                    return INVALID_OBJECT;
                }
                init = packet;
                truncate(0);
                executed = 0;
                return SUCCESS;
            } catch (RuntimeException e) {
                return INVALID_OBJECT;
            }
        }
        if (init == null || image.size() != objectEnd) {
            return OPERATION_NOT_PERMITTED;
        }
        if (image.size() == size() && crc(image) != (int) init.get("crc").getAsLong()) {
            truncate(executed);
            return OPERATION_FAILED;
        }
        executed = image.size();
        return SUCCESS;
    }

    /** Boots the new image: the lock's application comes back with the versions of the package. */
    private void activate() {
        for (String version : new String[]{"firmwareVersion", "firmwareMinor", "bootloaderVersion"}) {
            if (init.has(version)) {
                lock.seed.add(version, init.get(version));
            }
        }
        lock.restartApplication(appName);
    }

    private int size() {
        return init.get("size").getAsInt();
    }

    private void truncate(int length) {
        byte[] kept = java.util.Arrays.copyOf(image.toByteArray(), length);
        image.reset();
        image.write(kept, 0, kept.length);
    }

    private static int crc(ByteArrayOutputStream data) {
        CRC32 crc = new CRC32();
        crc.update(data.toByteArray());
        return (int) crc.getValue();
    }

    private static byte[] response(int op, int result, int... values) {
        ByteBuffer out = ByteBuffer.allocate(3 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 0x60).put((byte) op).put((byte) result);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }
}
