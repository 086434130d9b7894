/*
 * Gson reply model that adds a list of MarkedLog entries to the BaseResponse status fields; the
 * list is null when the JSON lacks a markedLogs key.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddAccessLogsResponse extends BaseResponse{

    @SerializedName("markedLogs")
    @Expose
    private List<MarkedLog> markedLogs = null;

    public List<MarkedLog> getMarkedLogs() {
        return markedLogs;
    }

    public void setMarkedLogs(List<MarkedLog> markedLogs) {
        this.markedLogs = markedLogs;
    }
}
