/*
 * Posts to device/logs; the base onResult is empty, so nothing is stored locally.
 */
package requests;

import services.singularity.securepass.retrofit.model.AddAccessLogsResponse;

public class AddAccessLogsRequest extends ApiRequest<AddAccessLogsResponse> {
    public AddAccessLogsRequest() {
        super("device/logs", AddAccessLogsResponse.class);
    }
}
