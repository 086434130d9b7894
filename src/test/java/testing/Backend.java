/*
 * Starts a BackendServer on a temporary copy of the seed JSON, changed first if the caller asks,
 * and points the app and SDK at it through two system properties that stop() clears. The static
 * helpers read the seed file again on every call, so callers may change the objects they get back.
 * device finds one device record by id, and factoryNew builds advertisement data for a factory-new
 * lock. signIn posts an email and password to user/login with OkHttp and returns the parsed
 * answer.
 */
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
    /** The seed data, found from the project's directory (the phone's working directory is /). */
    public static final java.nio.file.Path SEED = Paths.get(System.getProperty("basedir", "."), "stubs/backend/seed.json");
    /**
     * Tests may reach into the running server's data directly, for example to change a user record
     * after sign-in.
     */
    public final BackendServer server;

    public Backend() {
        this(seed -> { });
    }

    /** A server on a changed copy of the seed data. */
    public Backend(java.util.function.Consumer<JsonObject> change) {
        try {
            JsonObject seed = seed();
            change.accept(seed);
            // The seed file itself is never written; each server reads its own temporary copy, so
            // a change affects only that server.
            java.nio.file.Path copy = java.nio.file.Files.createTempFile("seed", ".json");
            java.nio.file.Files.writeString(copy, seed.toString());
            server = new BackendServer(0, copy, new PrintStream(System.out)).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Both properties are set only once the server has started, because baseUrl comes from the
        // running server; a Backend must therefore exist before the app or SDK makes its calls.
        System.setProperty("securepass.api_base_url", server.baseUrl());
        System.setProperty("securepass.id_card_base_url", server.baseUrl());
    }

    /** The seed data's lock of that device id. */
    public static JsonObject device(String deviceId) {
        for (com.google.gson.JsonElement d : seed().getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                return d.getAsJsonObject();
            }
        }
        // An unknown id is reported by throwing IllegalArgumentException with that id as the
        // message.
        throw new IllegalArgumentException(deviceId);
    }

    /** The seed data, as a fresh copy. */
    public static JsonObject seed() {
        try {
            return JsonParser.parseString(java.nio.file.Files.readString(SEED)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A factory-new lock's advertised data, as the lock stand-ins take it. */
    public static JsonObject factoryNew(String name, String mac) {
        // Only the name and MAC vary; hardware version 3, firmware 10.0 and bootloader 2 are
        // fixed.
        return JsonParser.parseString("{\"name\":\"" + name + "\",\"MAC\":\"" + mac + "\",\"hardwareVersion\":3,"
                + "\"firmwareVersion\":10,\"firmwareMinor\":0,\"bootloaderVersion\":2}").getAsJsonObject();
    }

    public void stop() {
        server.stop();
        System.clearProperty("securepass.api_base_url");
        System.clearProperty("securepass.id_card_base_url");
    }

    /** Signs in by password, as the app does, and returns the server's answer (tokens included). */
    public JsonObject signIn(String emailId, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("emailId", emailId);
        body.addProperty("password", password);
        Request request = new Request.Builder().url(server.baseUrl() + "user/login")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is parsed as a JSON object whatever the HTTP status; an IOException is
            // rethrown unchecked.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
