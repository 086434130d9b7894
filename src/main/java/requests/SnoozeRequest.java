/*
 * Posts to device/goa/snooze; the answer goes only to the callback.
 */
package requests;

import services.singularity.securepass.retrofit.model.SetGOASnoozeTimestampResponse;

public class SnoozeRequest extends ApiRequest<SetGOASnoozeTimestampResponse> {
    public SnoozeRequest() {
        super("device/goa/snooze", SetGOASnoozeTimestampResponse.class);
    }
}
