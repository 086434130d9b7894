// Stand-in for the TTLock SDK (not served): a PLATFORM lock found by a scan.
package com.ttlock.bl.sdk.api;

public class ExtendedBluetoothDevice {
    private final String name;
    private final String address;
    private final int rssi;
    private final boolean settingMode;

    public ExtendedBluetoothDevice(String name, String address, int rssi, boolean settingMode) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.settingMode = settingMode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    /** True while the lock waits to be initialised. */
    public boolean isSettingMode() {
        return settingMode;
    }
}
