package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;
import java.util.List;

/**
 * Schedule record with start and end times, in-day times and a per-day mask. Every field is a
 * boxed type or a List, so any getter may return null.
 */
public class RFData implements Serializable {

	@a_2
	@c_2("cardIdentifier")
	private String cardIdentifier;
	@a_2
	@c_2("dayMask")
	private List<Boolean> dayMask = null;
	@a_2
	@c_2("disabled")
	private Boolean disabled;
	@a_2
	@c_2("endTime")
	private Long endTime = 4294967295L;
	@a_2
	@c_2("endTimeInDay")
	private Long endTimeInDay;
	@a_2
	@c_2("modified")
	private Long modified;
	@a_2
	@c_2("RFCardDeviceDataId")
	private String rFCardDeviceDataId;
	@a_2
	@c_2("startTime")
	private Long startTime;
	@a_2
	@c_2("startTimeInDay")
	private Long startTimeInDay;

	public String getCardIdentifier() {
		return cardIdentifier;
	}

	public List<Boolean> getDayMask() {
		return dayMask;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public Long getEndTime() {
		return endTime;
	}

	public Long getEndTimeInDay() {
		return endTimeInDay;
	}

	public Long getModified() {
		return modified;
	}

	public String getRFCardDeviceDataId() {
		return rFCardDeviceDataId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getStartTimeInDay() {
		return startTimeInDay;
	}

	public void setCardIdentifier(String cardIdentifier) {
		this.cardIdentifier = cardIdentifier;
	}

	public void setDayMask(List<Boolean> dayMask) {
		this.dayMask = dayMask;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setEndTimeInDay(Long endTimeInDay) {
		this.endTimeInDay = endTimeInDay;
	}

	public void setModified(Long modified) {
		this.modified = modified;
	}

	public void setRFCardDeviceDataId(String rFCardDeviceDataId) {
		this.rFCardDeviceDataId = rFCardDeviceDataId;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setStartTimeInDay(Long startTimeInDay) {
		this.startTimeInDay = startTimeInDay;
	}

}
