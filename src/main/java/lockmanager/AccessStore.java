/*
 * Wraps one private SharedPreferences file behind a process-wide singleton built on the first
 * getInstance call. Plain values sit under fixed keys, while the access list and each lock's
 * response are kept as Gson JSON and parsed again on every read, so each read returns new objects.
 * Writes use apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package lockmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import accessmodel.AccessItem;
import accessmodel.LockResponse;

/**
 * The lock SDK's own store: the session's tokens and contact, the access list, the user's id and
 * the lock keys fetched for the user.
 */
public class AccessStore {
    private static AccessStore instance;
    private final SharedPreferences prefs;

    private AccessStore(Context context) {
        prefs = context.getSharedPreferences("SPSDKPreferences", Context.MODE_PRIVATE);
    }

    public static synchronized AccessStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the store is tied to the process rather than to
            // whichever component asked first.
            instance = new AccessStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getAccessToken() {
        return prefs.getString("AT", "");
    }

    public void setAccessToken(String accessToken) {
        prefs.edit().putString("AT", accessToken).apply();
    }

    public void setRefreshToken(String refreshToken) {
        prefs.edit().putString("RT", refreshToken).apply();
    }

    public void setMobileNo(String mobileNo) {
        prefs.edit().putString("mobileNo", mobileNo).apply();
    }

    public void setEmail(String email) {
        prefs.edit().putString("emailId", email).apply();
    }

    /** The stored access list; empty before the first sync and after clear(). */
    public List<AccessItem> getAccessList() {
        String json = prefs.getString("accessList", null);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
        // AccessItem instead of raw maps; every call parses the stored JSON again.
        return json == null ? new ArrayList<>() : new Gson().fromJson(json, new TypeToken<List<AccessItem>>() { }.getType());
    }

    public void setAccessList(List<AccessItem> accessList) {
        prefs.edit().putString("accessList", new Gson().toJson(accessList)).apply();
    }

    /** The user's id, which NORMAL locks know the user by; null before the first access list. */
    public Integer getUserId() {
        // The contains check tells "never set" apart from a stored 0, so an unset id comes back as
        // null, not 0.
        return prefs.contains("userId") ? prefs.getInt("userId", 0) : null;
    }

    public void setUserId(Integer userId) {
        // A null id is ignored, so a stored id can only be replaced, or removed by clear().
        if (userId != null) {
            prefs.edit().putInt("userId", userId).apply();
        }
    }

    public void cacheLockResponse(LockResponse response, String nodeId, String doorId, String deviceId) {
        prefs.edit().putString(lockKey(nodeId, doorId, deviceId), new Gson().toJson(response)).apply();
    }

    public LockResponse findCachedLockResponse(String nodeId, String doorId, String deviceId) {
        String json = prefs.getString(lockKey(nodeId, doorId, deviceId), null);
        return json == null ? null : new Gson().fromJson(json, LockResponse.class);
    }

    /** Forgets the session and everything fetched with it. */
    public void clear() {
        // Tokens, contacts, the list, the user id and every cached lock response go together,
        // because they all live in this one file.
        prefs.edit().clear().apply();
    }

    private static String lockKey(String nodeId, String doorId, String deviceId) {
        // Node "N1", door "D2" and device "X3" give "lock_N1_D2_X3"; a null part appears as the
        // text "null".
        return "lock_" + nodeId + "_" + doorId + "_" + deviceId;
    }
}
