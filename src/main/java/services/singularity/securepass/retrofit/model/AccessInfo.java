/*
 * Gson model of an access schedule: a list of per-day flags under daysofWeek, plus a start and an
 * end time within the day.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccessInfo implements Serializable
{

    @SerializedName("daysofWeek")
    @Expose
    private List<Boolean> daysofWeek = null;
    @SerializedName("startTimeInDay")
    @Expose
    private Integer startTimeInDay = 0;
    /**
     * The defaults 0 and 86400 remain when a key is absent from the JSON, while daysofWeek stays
     * null in that case.
     */
    @SerializedName("endTimeInDay")
    @Expose
    private Integer endTimeInDay = 86400;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<Boolean> getDaysofWeek() {
        return daysofWeek;
    }

    public Integer getEndTimeInDay() {
        return endTimeInDay;
    }

    public Integer getStartTimeInDay() {
        return startTimeInDay;
    }

    public void setDaysofWeek(List<Boolean> daysofWeek) {
        this.daysofWeek = daysofWeek;
    }

    public void setEndTimeInDay(Integer endTimeInDay) {
        this.endTimeInDay = endTimeInDay;
    }

    public void setStartTimeInDay(Integer startTimeInDay) {
        this.startTimeInDay = startTimeInDay;
    }
}
