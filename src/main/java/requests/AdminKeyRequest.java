/*
 * Posts to device/admin/key; the answer is only returned, never stored here.
 */
package requests;

import services.singularity.securepass.retrofit.model.PlatformDeviceAdminKey;

public class AdminKeyRequest extends ApiRequest<PlatformDeviceAdminKey> {
    public AdminKeyRequest() {
        super("device/admin/key", PlatformDeviceAdminKey.class);
    }
}
