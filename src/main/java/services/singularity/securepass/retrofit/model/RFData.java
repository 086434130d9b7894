/*
 * Holds one RF card record as exchanged in JSON: a card identifier, a disabled flag, absolute and
 * within-day start and end times, a per-day Boolean mask and a modification time. Gson fills the
 * fields by reflection through their @SerializedName keys. The getters and setters only read and
 * write those fields, with no checks or derived values. Serializable lets whole instances go
 * wherever Java serialization is required.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RFData implements Serializable {

	@Expose
	@SerializedName("cardIdentifier")
	private String cardIdentifier;
	@Expose
	@SerializedName("dayMask")
	private List<Boolean> dayMask = null;
	@Expose
	@SerializedName("disabled")
	private Boolean disabled;
	@Expose
	@SerializedName("endTime")
	private Long endTime = 4294967295L;
	@Expose
	@SerializedName("endTimeInDay")
	private Long endTimeInDay;
	@Expose
	@SerializedName("modified")
	private Long modified;
	@Expose
	@SerializedName("RFCardDeviceDataId")
	private String rFCardDeviceDataId;
	@Expose
	@SerializedName("startTime")
	private Long startTime;
	@Expose
	@SerializedName("startTimeInDay")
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
