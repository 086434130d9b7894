/*
 * Posts to device/goa/snooze/reset; the base onResult leaves nothing stored.
 */
package requests;

import services.singularity.securepass.retrofit.model.RemoveGOASnoozeResponse;

public class ResetSnoozeRequest extends ApiRequest<RemoveGOASnoozeResponse> {
    public ResetSnoozeRequest() {
        super("device/goa/snooze/reset", RemoveGOASnoozeResponse.class);
    }
}
