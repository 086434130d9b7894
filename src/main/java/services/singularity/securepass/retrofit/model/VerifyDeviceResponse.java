/*
 * Declares nothing beyond BaseResponse, whose fields carry the whole reply.
 */
package services.singularity.securepass.retrofit.model;

public class VerifyDeviceResponse extends BaseResponse {
}
