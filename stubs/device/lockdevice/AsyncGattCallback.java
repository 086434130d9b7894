// Part of the lock stand-in (see LockStandIn): Robolectric's GATT shadow answers a request inside
// the call that makes it, where a phone's Bluetooth stack answers later. This callback hands each
// answer on to the app's callback from the main looper, after the request has returned.
package lockdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

/**
 * Only the callbacks overridden here are passed on. Others, such as onCharacteristicChanged, fall
 * to BluetoothGattCallback's empty defaults and never reach the app. Posting keeps answers in the
 * order they came.
 */
class AsyncGattCallback extends BluetoothGattCallback {
    private final BluetoothGattCallback app;
    private final Handler main = new Handler(Looper.getMainLooper());

    AsyncGattCallback(BluetoothGattCallback app) {
        this.app = app;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        main.post(() -> app.onConnectionStateChange(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        main.post(() -> app.onServicesDiscovered(gatt, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        main.post(() -> app.onCharacteristicRead(gatt, characteristic, value, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        main.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        main.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        main.post(() -> app.onDescriptorRead(gatt, descriptor, status, value));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        main.post(() -> app.onMtuChanged(gatt, mtu, status));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        main.post(() -> app.onReadRemoteRssi(gatt, rssi, status));
    }
}
