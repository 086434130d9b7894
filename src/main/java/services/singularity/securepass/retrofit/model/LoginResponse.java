/*
 * Holds the user details returned by a login call, on top of BaseResponse: first and last name,
 * mobile number, email, a string user id, an integer custom user id and the strings stored under
 * the keys AT and RT. Gson fills each field from its @SerializedName key, and the getters and
 * setters pass values through unchanged.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;


    /**
     * The explicit null initializers match the Java default, so absent keys leave these null like
     * the other String fields.
     */
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo = null;
    @SerializedName("emailId")
    @Expose
    private String emailId = null;

    /**
     * Primitive int, unlike every other field here: a missing key leaves 0 rather than null, so 0
     * cannot be told apart from an absent value.
     */
    @Expose
    @SerializedName("customUserId")
    private int customUserId;

    /**
     * A string id kept apart from the integer customUserId above; both are stored as sent, and
     * nothing here relates one to the other.
     */
    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("RT")
    private String RT;

    @Expose
    @SerializedName("AT")
    private String AT;

    public String getAT() {
        return AT;
    }

    public int getCustomUserId() {
        return customUserId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getRT() {
        return RT;
    }

    public String getUserId() {
        return userId;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

    public void setCustomUserId(int customUserId) {
        this.customUserId = customUserId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setRT(String RT) {
        this.RT = RT;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
