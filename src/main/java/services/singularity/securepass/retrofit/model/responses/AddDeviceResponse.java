/*
 * Maps a flat JSON object onto a BaseResponse subclass made of Boolean, Integer and String fields,
 * each tied to its exact JSON key by @SerializedName. Gson writes the fields by reflection when
 * the response is parsed. The getters then hand the values out unchanged, and the setters
 * overwrite them without checks. No field depends on another, so nothing has to be read or set in
 * any order, and keys absent from the JSON leave their field null.
 */
package services.singularity.securepass.retrofit.model.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import services.singularity.securepass.retrofit.model.BaseResponse;

public class AddDeviceResponse extends BaseResponse {
	@Expose
	@SerializedName("AITH")
	private Boolean aITH;
	/**
	 * A 32-bit Integer, unlike the Long times in RFData. A JSON value above 2147483647, such as
	 * 3000000000, makes Gson reject the whole response with a JsonSyntaxException instead of
	 * storing a wrapped number.
	 */
	@Expose
	@SerializedName("addedTimestamp")
	private Integer addedTimestamp;
	@Expose
	@SerializedName("BAC")
	private Boolean bAC;
	@Expose
	@SerializedName("BPS")
	private Boolean bPS;
	@Expose
	@SerializedName("BTS")
	private Boolean bTS;
	/**
	 * Numeric, whereas deviceId below is a String, so comparing the two needs a conversion.
	 */
	@Expose
	@SerializedName("customDeviceId")
	private Integer customDeviceId;
	@Expose
	@SerializedName("DFI")
	private String dFI;
	@Expose
	@SerializedName("deviceId")
	private String deviceId;
	@Expose
	@SerializedName("doorId")
	private String doorId;
	@Expose
	@SerializedName("EA")
	private Boolean eA;
	@Expose
	@SerializedName("ESWD")
	private Integer eSWD;
	@Expose
	@SerializedName("GOA")
	private Boolean gOA;
	@Expose
	@SerializedName("GOAD")
	private Integer gOAD;
	/**
	 * The JSON key starts with a capital K, while keyAESUnlock and the other key fields start
	 * lower-case. The match is case-sensitive, so a key spelled any other way leaves this field
	 * null.
	 */
	@Expose
	@SerializedName("KeyAESCommunication")
	private String keyAESCommunication;
	@Expose
	@SerializedName("keyAESUnlock")
	private String keyAESUnlock;
	@Expose
	@SerializedName("keyBaseUnlock")
	private String keyBaseUnlock;
	@Expose
	@SerializedName("keyOAC")
	private String keyOAC;
	@Expose
	@SerializedName("lk")
	private String lk;
	@Expose
	@SerializedName("MAC")
	private String mAC;
	@Expose
	@SerializedName("masterPassword")
	private String masterPassword;
	/**
	 * maxTemp, minTemp and tempThreshold are stored as received, with no ordering or range imposed
	 * between them.
	 */
	@Expose
	@SerializedName("maxTemp")
	private Integer maxTemp;
	@Expose
	@SerializedName("minTemp")
	private Integer minTemp;
	@Expose
	@SerializedName("mk")
	private String mk;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("nodeId")
	private String nodeId;
	@Expose
	@SerializedName("ownerUserId")
	private String ownerUserId;
	@Expose
	@SerializedName("PSWD")
	private Integer pSWD;
	@Expose
	@SerializedName("sk")
	private String sk;
	@Expose
	@SerializedName("TSC")
	private Integer tSC;
	@Expose
	@SerializedName("TSD")
	private Integer tSD;
	@Expose
	@SerializedName("TSI")
	private Integer tSI;
	/**
	 * TZHour, TZMin and TZPolatiry arrive as three separate integers. This class never combines
	 * them, so callers do any offset arithmetic themselves.
	 */
	@Expose
	@SerializedName("TZHour")
	private Integer tZHour;
	@Expose
	@SerializedName("TZMin")
	private Integer tZMin;
	@Expose
	@SerializedName("TZPolatiry")
	private Integer tZPolatiry;
	@Expose
	@SerializedName("tempThreshold")
	private Integer tempThreshold;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("UD")
	private Integer uD;
	@Expose
	@SerializedName("UFD")
	private Integer uFD;

	/**
	 * Getters return the stored wrapper as is. Any key absent from the JSON yields null, and
	 * unboxing such a Boolean or Integer into a primitive throws NullPointerException.
	 */
	public Boolean getAITH() {
		return aITH;
	}

	public Integer getAddedTimestamp() {
		return addedTimestamp;
	}

	public Boolean getBAC() {
		return bAC;
	}

	public Boolean getBPS() {
		return bPS;
	}

	public Boolean getBTS() {
		return bTS;
	}

	public Integer getCustomDeviceId() {
		return customDeviceId;
	}

	public String getDFI() {
		return dFI;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDoorId() {
		return doorId;
	}

	public Boolean getEA() {
		return eA;
	}

	public Integer getESWD() {
		return eSWD;
	}

	public Boolean getGOA() {
		return gOA;
	}

	public Integer getGOAD() {
		return gOAD;
	}

	public String getKeyAESCommunication() {
		return keyAESCommunication;
	}

	public String getKeyAESUnlock() {
		return keyAESUnlock;
	}

	public String getKeyBaseUnlock() {
		return keyBaseUnlock;
	}

	public String getKeyOAC() {
		return keyOAC;
	}

	public String getLk() {
		return lk;
	}

	public String getMAC() {
		return mAC;
	}

	public String getMasterPassword() {
		return masterPassword;
	}

	public Integer getMaxTemp() {
		return maxTemp;
	}

	public Integer getMinTemp() {
		return minTemp;
	}

	public String getMk() {
		return mk;
	}

	public String getName() {
		return name;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public Integer getPSWD() {
		return pSWD;
	}

	public String getSk() {
		return sk;
	}

	public Integer getTSC() {
		return tSC;
	}

	public Integer getTSD() {
		return tSD;
	}

	public Integer getTSI() {
		return tSI;
	}

	public Integer getTZHour() {
		return tZHour;
	}

	public Integer getTZMin() {
		return tZMin;
	}

	public Integer getTZPolatiry() {
		return tZPolatiry;
	}

	public Integer getTempThreshold() {
		return tempThreshold;
	}

	public String getType() {
		return type;
	}

	public Integer getUD() {
		return uD;
	}

	public Integer getUFD() {
		return uFD;
	}

	/**
	 * Setters replace the field with no validation. Gson does not call them while parsing, because
	 * it sets the fields directly by reflection, so logic added here would not run for parsed
	 * responses.
	 */
	public void setAITH(Boolean aITH) {
		this.aITH = aITH;
	}

	public void setAddedTimestamp(Integer addedTimestamp) {
		this.addedTimestamp = addedTimestamp;
	}

	public void setBAC(Boolean bAC) {
		this.bAC = bAC;
	}

	public void setBPS(Boolean bPS) {
		this.bPS = bPS;
	}

	public void setBTS(Boolean bTS) {
		this.bTS = bTS;
	}

	public void setCustomDeviceId(Integer customDeviceId) {
		this.customDeviceId = customDeviceId;
	}

	public void setDFI(String dFI) {
		this.dFI = dFI;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDoorId(String doorId) {
		this.doorId = doorId;
	}

	public void setEA(Boolean eA) {
		this.eA = eA;
	}

	public void setESWD(Integer eSWD) {
		this.eSWD = eSWD;
	}

	public void setGOA(Boolean gOA) {
		this.gOA = gOA;
	}

	public void setGOAD(Integer gOAD) {
		this.gOAD = gOAD;
	}

	public void setKeyAESCommunication(String keyAESCommunication) {
		this.keyAESCommunication = keyAESCommunication;
	}

	public void setKeyAESUnlock(String keyAESUnlock) {
		this.keyAESUnlock = keyAESUnlock;
	}

	public void setKeyBaseUnlock(String keyBaseUnlock) {
		this.keyBaseUnlock = keyBaseUnlock;
	}

	public void setKeyOAC(String keyOAC) {
		this.keyOAC = keyOAC;
	}

	public void setLk(String lk) {
		this.lk = lk;
	}

	public void setMAC(String mAC) {
		this.mAC = mAC;
	}

	public void setMasterPassword(String masterPassword) {
		this.masterPassword = masterPassword;
	}

	public void setMaxTemp(Integer maxTemp) {
		this.maxTemp = maxTemp;
	}

	public void setMinTemp(Integer minTemp) {
		this.minTemp = minTemp;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setPSWD(Integer pSWD) {
		this.pSWD = pSWD;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public void setTSC(Integer tSC) {
		this.tSC = tSC;
	}

	public void setTSD(Integer tSD) {
		this.tSD = tSD;
	}

	public void setTSI(Integer tSI) {
		this.tSI = tSI;
	}

	public void setTZHour(Integer tZHour) {
		this.tZHour = tZHour;
	}

	public void setTZMin(Integer tZMin) {
		this.tZMin = tZMin;
	}

	public void setTZPolatiry(Integer tZPolatiry) {
		this.tZPolatiry = tZPolatiry;
	}

	public void setTempThreshold(Integer tempThreshold) {
		this.tempThreshold = tempThreshold;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUD(Integer uD) {
		this.uD = uD;
	}

	public void setUFD(Integer uFD) {
		this.uFD = uFD;
	}

}
