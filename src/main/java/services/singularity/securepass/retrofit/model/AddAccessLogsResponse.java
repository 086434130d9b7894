package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.util.List;

public class AddAccessLogsResponse extends BaseResponse{

    /**
     * Null, not an empty list, until set; check it before iterating.
     */
    @c_2("markedLogs")
    @a_2
    private List<MarkedLog> markedLogs = null;

    public List<MarkedLog> getMarkedLogs() {
        return markedLogs;
    }

    public void setMarkedLogs(List<MarkedLog> markedLogs) {
        this.markedLogs = markedLogs;
    }
}
