/*
 * Builds a POST request on the caller's thread, runs it on a new thread and hands the outcome back
 * on the main looper. fetch copies the parameters, adds the access token and picks the path from
 * apiType. The worker thread then reads flags in the JSON reply to choose an ApiErrorCode, parses
 * the reply into the matching model, and stores the user id after a good access list. Only final
 * copies of the result, code and message cross into the main-thread Runnable.
 */
package accesslist;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import accessmodel.AccessListResponse2;
import accessmodel.LockResponse;
import lockmanager.AccessStore;
import network.ApiErrorCode;
import network.ApiListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The lock SDK's requests to the server: the access list (type 9) and a lock's keys (type 10).
 * The parameters go as a JSON object, with the session's access token, to the server at the app's
 * base URL (ApiRequest.baseUrl). The listener hears the result on the main thread.
 */
public class AccessListSyncer {
    /**
     * A single client is shared by every call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public void fetch(Map<String, String> params, AccessStore store, ApiListener listener, int apiType) {
        Handler main = new Handler(Looper.getMainLooper());
        // The parameters are copied so that adding AT leaves the caller's map untouched; an AT
        // already in params is overwritten.
        Map<String, String> body = new HashMap<>(params);
        body.put("AT", store.getAccessToken());
        // Every apiType other than 9 goes to the key path, not only 10.
        String path = apiType == 9 ? "user/access/list" : "device/access/key";
        Request request = new Request.Builder()
                .url(requests.ApiRequest.baseUrl() + path)
                .post(RequestBody.create(new Gson().toJson(body), JSON))
                .build();
        new Thread(() -> {
            Object result;
            int error;
            String message = null;
            try (Response response = CLIENT.newCall(request).execute()) {
                // The HTTP status is not checked, only the JSON. A reply that is not a JSON object
                // makes getAsJsonObject throw IllegalStateException, and unreadable text throws
                // JsonParseException; both end in the FAILED branch below.
                JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                message = answer.has("message") ? answer.get("message").getAsString() : null;
                // Flags are checked in order: an expired token outranks a restricted device, which
                // outranks success false. A reply with no success key counts as success.
                if (answer.has("ATExpired") && answer.get("ATExpired").getAsBoolean()) {
                    error = ApiErrorCode.RELOGIN;
                } else if (answer.has("deviceRestricted") && answer.get("deviceRestricted").getAsBoolean()) {
                    error = ApiErrorCode.DEVICE_RESTRICTED;
                } else if (answer.has("success") && !answer.get("success").getAsBoolean()) {
                    error = ApiErrorCode.FAILED;
                } else {
                    error = 0;
                }
                // The reply is parsed even when a flag marked a failure, but the listener receives
                // it only on success.
                result = apiType == 9 ? new Gson().fromJson(answer, AccessListResponse2.class)
                        : new Gson().fromJson(answer, LockResponse.class);
                // Only a good access list updates the stored user id, and a reply without
                // customUserId passes null.
                if (error == 0 && apiType == 9) {
                    store.setUserId(((AccessListResponse2) result).getUserId());
                }
            } catch (IOException e) {
                result = null;
                error = ApiErrorCode.NO_INTERNET;
                message = e.getMessage();
            } catch (JsonParseException | IllegalStateException e) {
                result = null;
                error = ApiErrorCode.FAILED;
                message = e.getMessage();
            }
            Object parsed = result;
            int failure = error;
            String description = message;
            // The listener is always called on the main thread, whatever thread called fetch.
            main.post(() -> {
                if (failure == 0) {
                    listener.onSyncSuccess(parsed, apiType);
                } else {
                    listener.onSyncFailure(failure, apiType, description);
                }
            });
        }).start();
    }
}
