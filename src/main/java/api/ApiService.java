/*
 * Adds the session's access token to the caller's payload, then sends it to device/add through an
 * ApiRequest typed to AddDeviceResponse.
 */
package api;

import java.util.HashMap;

import app.support.PreferenceStore;
import requests.ApiRequest;
import services.singularity.securepass.retrofit.model.responses.AddDeviceResponse;

/**
 * Calls whose parameters carry no token: the token is taken from the session.
 */
public class ApiService {
    /** Registers a lock with the server, which answers with its name and keys. */
    public void addDevice(HashMap<String, String> payload, PreferenceStore session, ApiCallback callback, int requestCode) {
        // This writes into the caller's map, so the token stays there after the call and replaces
        // any AT it already held.
        payload.put("AT", session.getAccessToken());
        new ApiRequest<AddDeviceResponse>("device/add", AddDeviceResponse.class) {
        }.execute(payload, session, callback, requestCode);
    }
}
