package blescan;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;

/**
 * The scanner's callback, under a name that leaves ScanCallback to the SDK's own callbacks.
 */
public abstract class ScanCallbackAdapter extends ScanCallback {
}
