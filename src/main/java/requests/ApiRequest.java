/*
 * Subclasses only choose a path and a response model through the constructor and may override
 * onResult; execute does everything else. A call goes out on one shared OkHttp client. Transport
 * failures become NO_INTERNET or NETWORK_ERROR, while any answer with a body is parsed and then
 * judged by errorOf. On success, onResult runs on the network thread first, then onSuccess is
 * posted; every other outcome posts onError. The object keeps no per-call state, since both fields
 * are final, so one instance can be executed more than once.
 */
package requests;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiCallback;
import api.ErrorCodes;
import app.support.Logger;
import app.support.PreferenceStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import services.singularity.securepass.R;
import services.singularity.securepass.app.MyApplication;
import services.singularity.securepass.retrofit.model.BaseResponse;

/**
 * One call to the server: the parameters go as a JSON object in a POST to the base URL plus the
 * request's path, and the answer is parsed into the request's response model. The callback gets
 * the model, or an ErrorCodes value, on the main thread.
 *
 * The installation's id goes along in the X-Device-Id header, for the server's device
 * restrictions. The base URL is the system property "securepass.api_base_url" when set, else the
 * api_base_url resource.
 */
public abstract class ApiRequest<T extends BaseResponse> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves every request, so its connection and thread pools are shared; a connect
     * over 15 s or a 30 s gap between reads ends in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String path;
    private final Class<T> responseType;

    protected ApiRequest(String path, Class<T> responseType) {
        this.path = path;
        this.responseType = responseType;
    }

    /**
     * Read on every call, so a property set at runtime applies to the next request; the path is
     * appended with no separator, so the base must supply the slash, and MyApplication must
     * already have an instance when the property is unset.
     */
    public static String baseUrl() {
        String url = System.getProperty("securepass.api_base_url");
        return url != null ? url : MyApplication.getInstance().getString(R.string.api_base_url);
    }

    public void execute(Map<String, String> params, PreferenceStore store, ApiCallback callback, int requestCode) {
        // Bound to the main looper, so callbacks reach the main thread whichever thread called
        // execute.
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(baseUrl() + path)
                .header("X-Device-Id", store.getUniqueId())
                .post(RequestBody.create(new Gson().toJson(params), JSON))
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(path + " failed: " + e);
                // A timeout such as SocketTimeoutException matches neither class, so it is
                // reported as NETWORK_ERROR rather than NO_INTERNET.
                int kind = e instanceof ConnectException || e instanceof UnknownHostException
                        ? ErrorCodes.NO_INTERNET : ErrorCodes.NETWORK_ERROR;
                main.post(() -> callback.onError(kind, requestCode, "Unable to reach the server"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes "", which Gson parses to null, so it ends in the
                // SERVER_ERROR branch below.
                String body = response.body() != null ? response.body().string() : "";
                T result;
                try {
                    // The HTTP status is not checked here: a 500 with a valid JSON body still goes
                    // through errorOf.
                    result = new Gson().fromJson(body, responseType);
                } catch (JsonParseException e) {
                    result = null;
                }
                // Null covers an empty body, the literal null and malformed JSON; e.g. an HTML
                // error page on a 502 gives "Unexpected answer from the server (HTTP 502)".
                if (result == null) {
                    String message = "Unexpected answer from the server (HTTP " + response.code() + ")";
                    main.post(() -> callback.onError(ErrorCodes.SERVER_ERROR, requestCode, message));
                    return;
                }
                // The lambdas need an effectively final value, and result is assigned on two
                // paths.
                T parsed = result;
                int error = errorOf(parsed);
                if (error == 0) {
                    onResult(parsed, store);
                }
                main.post(() -> {
                    if (error == 0) {
                        callback.onSuccess(parsed, requestCode);
                    } else {
                        callback.onError(error, requestCode, parsed.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 0 for a successful answer, else the ErrorCodes value the answer stands for.
     */
    static int errorOf(BaseResponse response) {
        // Order decides overlapping flags: success=true with ATExpired=true still gives
        // SESSION_EXPIRED. Boolean.TRUE.equals treats a missing flag as false, so an answer
        // without success gives SERVER_ERROR.
        if (Boolean.TRUE.equals(response.getATExpired())) {
            return ErrorCodes.SESSION_EXPIRED;
        }
        if (Boolean.TRUE.equals(response.getDeviceRestricted())) {
            return ErrorCodes.DEVICE_RESTRICTED;
        }
        if (!Boolean.TRUE.equals(response.getSuccess())) {
            return ErrorCodes.SERVER_ERROR;
        }
        return 0;
    }

    /**
     * Keeps what a successful answer leaves for later screens; runs before the callback.
     */
    protected void onResult(T response, PreferenceStore store) {
    }
}
