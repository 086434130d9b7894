/*
 * Posts to device/commands/executed; the base onResult leaves nothing behind after success.
 */
package requests;

import services.singularity.securepass.retrofit.model.UpdateExecutedCommandsResponse;

public class ExecutedCommandsRequest extends ApiRequest<UpdateExecutedCommandsResponse> {
    public ExecutedCommandsRequest() {
        super("device/commands/executed", UpdateExecutedCommandsResponse.class);
    }
}
