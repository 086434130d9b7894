package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;
import java.util.List;

public class CommandsToExecuteResponse extends BaseResponse implements Serializable
{

    /**
     * The field name differs from the "commandsData" string; the list is null, not empty, until
     * set.
     */
    @c_2("commandsData")
    @a_2
    private List<CommandToExecute> commandsToExecute = null;

    public List<CommandToExecute> getCommandsToExecute() {
        return commandsToExecute;
    }

    public void setCommandsToExecute(List<CommandToExecute> commandsToExecute) {
        this.commandsToExecute = commandsToExecute;
    }
}
