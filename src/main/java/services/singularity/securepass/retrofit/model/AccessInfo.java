package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;
import java.util.List;

public class AccessInfo implements Serializable
{

    /**
     * Null until set; check it before indexing by day.
     */
    @c_2("daysofWeek")
    @a_2
    private List<Boolean> daysofWeek = null;
    /**
     * The defaults cover a whole day: 0 to 86400, which is 24 × 3600.
     */
    @c_2("startTimeInDay")
    @a_2
    private Integer startTimeInDay = 0;
    @c_2("endTimeInDay")
    @a_2
    private Integer endTimeInDay = 86400;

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
