/*
 * Posts to device/settings; the answer goes to the callback, nothing is stored.
 */
package requests;

import services.singularity.securepass.retrofit.model.DeviceSettingsResponse;

public class DeviceSettingsRequest extends ApiRequest<DeviceSettingsResponse> {
    public DeviceSettingsRequest() {
        super("device/settings", DeviceSettingsResponse.class);
    }
}
