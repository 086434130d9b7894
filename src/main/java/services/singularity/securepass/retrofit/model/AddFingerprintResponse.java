/*
 * Reply carrying only the status fields inherited from BaseResponse.
 */
package services.singularity.securepass.retrofit.model;

public class AddFingerprintResponse extends BaseResponse{
}
