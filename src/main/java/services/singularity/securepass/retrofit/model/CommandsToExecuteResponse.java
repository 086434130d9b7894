/*
 * Gson reply model: the BaseResponse status fields plus the list of commands to run.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommandsToExecuteResponse extends BaseResponse implements Serializable
{

    /**
     * Read from the JSON key commandsData, not from the field name; null when that key is missing.
     */
    @SerializedName("commandsData")
    @Expose
    private List<CommandToExecute> commandsToExecute = null;

    public List<CommandToExecute> getCommandsToExecute() {
        return commandsToExecute;
    }

    public void setCommandsToExecute(List<CommandToExecute> commandsToExecute) {
        this.commandsToExecute = commandsToExecute;
    }
}
