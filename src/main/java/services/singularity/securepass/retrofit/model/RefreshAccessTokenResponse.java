/*
 * Adds one string, AT, to BaseResponse; Gson matches it by field name.
 */
package services.singularity.securepass.retrofit.model;

public class RefreshAccessTokenResponse extends BaseResponse {

    private String AT;

    public String getAT() {
        return AT;
    }

    public void setAT(String AT) {
        this.AT = AT;
    }

}
