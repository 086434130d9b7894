package services.singularity.securepass.retrofit.model.responses;

import b7.a_2;
import b7.c_2;

import services.singularity.securepass.retrofit.model.BaseResponse;

/**
 * Adds device fields to BaseResponse. Every field is a boxed type or a String, so each getter
 * returns null for a value never set. Unboxing one, for example in if (getGOA()), throws
 * NullPointerException.
 */
public class AddDeviceResponse extends BaseResponse {
	@a_2
	@c_2("AITH")
	private Boolean aITH;
	/**
	 * An Integer holds at most 2147483647, while RFData keeps its times as Long.
	 */
	@a_2
	@c_2("addedTimestamp")
	private Integer addedTimestamp;
	@a_2
	@c_2("BAC")
	private Boolean bAC;
	@a_2
	@c_2("BPS")
	private Boolean bPS;
	@a_2
	@c_2("BTS")
	private Boolean bTS;
	@a_2
	@c_2("customDeviceId")
	private Integer customDeviceId;
	@a_2
	@c_2("DFI")
	private String dFI;
	/**
	 * deviceId is a String here and customDeviceId is an Integer. UnlockLogData takes its device
	 * id as an int.
	 */
	@a_2
	@c_2("deviceId")
	private String deviceId;
	@a_2
	@c_2("doorId")
	private String doorId;
	@a_2
	@c_2("EA")
	private Boolean eA;
	@a_2
	@c_2("ESWD")
	private Integer eSWD;
	@a_2
	@c_2("GOA")
	private Boolean gOA;
	@a_2
	@c_2("GOAD")
	private Integer gOAD;
	/**
	 * This annotation string begins with an upper-case K, unlike keyAESUnlock and keyBaseUnlock
	 * below. The accessors still use getKeyAESCommunication.
	 */
	@a_2
	@c_2("KeyAESCommunication")
	private String keyAESCommunication;
	@a_2
	@c_2("keyAESUnlock")
	private String keyAESUnlock;
	@a_2
	@c_2("keyBaseUnlock")
	private String keyBaseUnlock;
	@a_2
	@c_2("keyOAC")
	private String keyOAC;
	@a_2
	@c_2("lk")
	private String lk;
	@a_2
	@c_2("MAC")
	private String mAC;
	@a_2
	@c_2("masterPassword")
	private String masterPassword;
	/**
	 * Nothing in this class keeps minTemp at or below maxTemp, or relates tempThreshold to either.
	 * The setters accept any order.
	 */
	@a_2
	@c_2("maxTemp")
	private Integer maxTemp;
	@a_2
	@c_2("minTemp")
	private Integer minTemp;
	@a_2
	@c_2("mk")
	private String mk;
	@a_2
	@c_2("name")
	private String name;
	@a_2
	@c_2("nodeId")
	private String nodeId;
	@a_2
	@c_2("ownerUserId")
	private String ownerUserId;
	@a_2
	@c_2("PSWD")
	private Integer pSWD;
	@a_2
	@c_2("sk")
	private String sk;
	@a_2
	@c_2("TSC")
	private Integer tSC;
	@a_2
	@c_2("TSD")
	private Integer tSD;
	@a_2
	@c_2("TSI")
	private Integer tSI;
	/**
	 * TZHour, TZMin and TZPolatiry are stored separately. This class neither range-checks nor
	 * combines them.
	 */
	@a_2
	@c_2("TZHour")
	private Integer tZHour;
	@a_2
	@c_2("TZMin")
	private Integer tZMin;
	@a_2
	@c_2("TZPolatiry")
	private Integer tZPolatiry;
	@a_2
	@c_2("tempThreshold")
	private Integer tempThreshold;
	/**
	 * A free String with no set of allowed values enforced here.
	 */
	@a_2
	@c_2("type")
	private String type;
	@a_2
	@c_2("UD")
	private Integer uD;
	@a_2
	@c_2("UFD")
	private Integer uFD;

	/**
	 * Boolean getters can return null. Boolean.TRUE.equals(getAITH()) tests them without unboxing.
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
	 * Setters store the argument as given, including null, with no validation or copying.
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
