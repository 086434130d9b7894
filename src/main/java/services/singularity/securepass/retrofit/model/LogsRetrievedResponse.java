/*
 * Declares no fields of its own, so Gson fills only what BaseResponse defines while the response
 * keeps a type of its own.
 */
package services.singularity.securepass.retrofit.model;

public class LogsRetrievedResponse extends BaseResponse {
}
