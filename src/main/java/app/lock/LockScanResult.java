/*
 * Turns one Bluetooth LE scan result into lock details: advertised name, device, signal strength,
 * lock kind and version numbers taken from manufacturer-specific data. The constructor does all
 * the parsing. Each data entry is read either as a fixed binary header layout or, failing the
 * header check, as UTF-8 text with "_V"-separated versions. Values not found stay at -1 or an
 * empty string, and a later matching entry overwrites an earlier one. Equality looks only at
 * Bluetooth addresses.
 */
package app.lock;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lockmanager.AppLogger;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class LockScanResult {
    private String name;
    private final BluetoothDevice device;
    private int rssi;
    private String lockType; // to differentiative BS and SPAC lock type
    private int hardwareVersion, firmwareVersion, extraVersion, bootloaderVersion; //protoApiVersion is for SPAC locks
    private int protoApiVersion;

    public LockScanResult(ScanResult result) {
        // Fallback name, used only when the result has no scan record; when a record exists, its
        // name replaces this one.
        String devName = "SNGLTYDEFAULT";
        SparseArray<byte[]> data = null;

        if(result.getScanRecord() != null) {
            devName = result.getScanRecord().getDeviceName();
            data = result.getScanRecord().getManufacturerSpecificData();
        }
        this.name = devName;

        this.device = result.getDevice();
        this.rssi = result.getRssi();

        this.lockType = "";
        // -1 marks a version the advertisement did not supply, and the getters return it
        // unchanged.
        this.hardwareVersion = -1;
        this.firmwareVersion = -1;
        this.extraVersion = -1;
        this.bootloaderVersion = -1;
        this.protoApiVersion = -1;

        // With no manufacturer data, only name, device and RSSI are filled; the type stays empty
        // and every version stays -1.
        if (data == null) {
            Log.d("LOCKSCAN", "scanResult : " + getName() + " : no additional data present");
            return;
        }

        int size = data.size();
        for (int i=0; i<size; i++) {
            // Keys are manufacturer ids, but no id is checked, so every entry goes through the
            // same parsing.
            int key = data.keyAt(i);
            byte[] value = data.get(key);

            // New binary format: at least 18 bytes with a fixed header, otherwise the data is parsed as text
            if (value.length >= 18 && value[0] == 0x12 && value[1] == 0x51) {
                // Only a third byte of 0x01 is handled; any other value skips this entry without
                // trying the text path.
                if (value[2] == 0x01) {
                    // Versions are signed Java bytes, so a byte above 0x7F reads as negative, for
                    // example 0x80 gives -128.
                    if (value[3] == 0x53 && value[4] == 0x50 && value[5] == 0x41 && value[6] == 0x43) {// SPAC
                        this.lockType = "SPAC";
                        this.hardwareVersion = value[7];
                        this.firmwareVersion = value[8];
                        this.extraVersion = value[9];
                        this.bootloaderVersion = value[10];
                        this.protoApiVersion = value[11];
                        AppLogger.log("SCAN_RESPONSE : New format : " + getName() + " - " + "lockType : " + lockType + " hardwareVersion : " + hardwareVersion + " firmwareVersion : " + firmwareVersion + " bootloaderVersion : " + bootloaderVersion + " protoAPIVersion : " + protoApiVersion);
                    } else if (value[3] == 0x42 && value[4] == 0x53 && value[5] == 0x52 && value[6] == 0x4C && value[7] == 0x57 && value[8] == 0x4B) {
                        this.lockType = "BSRLWK";
                        this.hardwareVersion = value[9];
                        this.firmwareVersion = value[10];
                        this.bootloaderVersion = value[11];
                        AppLogger.log("SCAN_RESPONSE : New format : " + getName() + " - " + "lockType : " + lockType + " hardwareVersion : " + hardwareVersion + " firmwareVersion : " + firmwareVersion + " bootloaderVersion : " + bootloaderVersion);
                    }
                }
            } else {
                try {
                    String dataString = new String(value, "UTF-8");
                    Log.d("LOCKSCAN", "Data - " + Arrays.toString(value) + " dataString : " + dataString);
                    if (dataString.startsWith("BSRLWK")) {
                        this.lockType = "BSRLWK";
                        // The search for "V" starts after the tag. For "BSRLWKV3_V12", start is 6
                        // and end is 8, which gives hardware 3 and firmware 12.
                        int start = dataString.indexOf("V", "BSRLWK".length());
                        int end = dataString.lastIndexOf("_V");
                        // If the markers are missing or out of order, the type is still set but
                        // the versions stay -1.
                        if (start >= 0 && end > start) {
                            String hardwareVersionStr = dataString.substring(start + 1, end);
                            this.hardwareVersion = Integer.parseInt(hardwareVersionStr);
                            String firmwareVersionStr = dataString.substring(end+2);
                            this.firmwareVersion = Integer.parseInt(firmwareVersionStr);
                        }

                    } else if (dataString.startsWith("SPAC")) {
                        this.lockType = "SPAC";
                        // For "SPAC_V2_V1.4_V7" the split gives four parts, so hardware is 2,
                        // firmware is 1 and bootloader is 7; with fewer than four parts the
                        // versions stay -1.
                        String[] splitString = dataString.split("_V");
                        if (splitString.length >= 4) {
                            this.hardwareVersion = Integer.parseInt(splitString[1]);
                            if (splitString[2].contains(".")) {
                                // The dot is escaped because split takes a regex, and only the
                                // part before the first dot is kept.
                                String[] firmwareVersionSplit = splitString[2].split("\\.");
                                if (firmwareVersionSplit.length > 0) {
                                    this.firmwareVersion = Integer.parseInt(firmwareVersionSplit[0]);
                                }
                            } else {
                                this.firmwareVersion = Integer.parseInt(splitString[2]);
                            }
                            this.bootloaderVersion = Integer.parseInt(splitString[3]);
                        }
                    }
                    AppLogger.log("SCAN_RESPONSE : " + getName() + " - " + "lockType : " + lockType + " hardwareVersion : " + hardwareVersion + " firmwareVersion : " + firmwareVersion + " bootloaderVersion : " + bootloaderVersion);
                    AppLogger.log("DFI : " + dataString);
                } catch (UnsupportedEncodingException ex) {
                    AppLogger.log("Unsupported encoding exception : " + ex.getMessage());
                } catch (NumberFormatException ex) {
                    AppLogger.log("NumberFormatException : " + ex.getMessage());
                }
            }


        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LockScanResult) {
            LockScanResult result = (LockScanResult) obj;
            // Name, RSSI and parsed data play no part; two results match when their devices report
            // the same address.
            return (device.getAddress().equals(result.device.getAddress()));
        } else {
            // Here obj is not a LockScanResult, so Object's identity check gives false, including
            // for null.
            return super.equals(obj);
        }
    }

    /**
     * Returns the address of the remote Bluetooth device.
     */
    public String getAddress() { return device.getAddress(); }

    /**
     * Stays -1 for the BSRLWK text form, which carries only hardware and firmware versions.
     */
    public int getBootloaderVersion() { return bootloaderVersion; }

    /**
     * Return the Bluetooth device representing the remote Bluetooth device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    public int getFirmwareVersion() { return firmwareVersion; }

    /**
     * Set only by the SPAC binary layout.
     */
    public int getExtraVersion() { return extraVersion; }

    public int getHardwareVersion() { return hardwareVersion; }

    /**
     * Either "SPAC" or "BSRLWK", or an empty string when no entry matched a known tag.
     */
    public String getLockType() { return lockType; }

    /**
     * Returns Advertised name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the received signal strength.
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * Replaces scanned values only; the parsed type and versions keep their values.
     */
    public void setName(String n) { this.name = n; }

    public void setRssi(int rssi) { this.rssi = rssi; }

}
