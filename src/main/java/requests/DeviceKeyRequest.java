/*
 * Posts to device/access/key; the parsed DeviceKey is only returned.
 */
package requests;

import services.singularity.securepass.retrofit.model.DeviceKey;

public class DeviceKeyRequest extends ApiRequest<DeviceKey> {
    public DeviceKeyRequest() {
        super("device/access/key", DeviceKey.class);
    }
}
