/*
 * Fetches queued commands from device/commands; the base onResult stores nothing.
 */
package requests;

import services.singularity.securepass.retrofit.model.CommandsToExecuteResponse;

public class CommandsToExecuteRequest extends ApiRequest<CommandsToExecuteResponse> {
    public CommandsToExecuteRequest() {
        super("device/commands", CommandsToExecuteResponse.class);
    }
}
