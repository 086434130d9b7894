package testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend stand-in, started for one test, with the app and the SDK pointed at it.
 */
public final class Backend {
    public final BackendServer server;

    public Backend() {
        try {
            server = new BackendServer(0, Paths.get("stubs/backend/seed.json"), new PrintStream(System.out)).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("securepass.api_base_url", server.baseUrl());
    }

    public void stop() {
        server.stop();
        System.clearProperty("securepass.api_base_url");
    }

    /** Signs in by password, as the app does, and returns the server's answer (tokens included). */
    public JsonObject signIn(String emailId, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("emailId", emailId);
        body.addProperty("password", password);
        Request request = new Request.Builder().url(server.baseUrl() + "user/login")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
