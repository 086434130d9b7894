/*
 * Persists the signed-in user's profile, tokens, feature flags, cached access list and per-device
 * keys in one private SharedPreferences file. Callers normally go through getInstance, which
 * builds one shared instance from the application context on first use. The setters write through
 * a single long-lived editor and commit synchronously. Getters fall back to an empty string, -1,
 * false or null when a key is absent, except shouldShowWhatsNew, which falls back to true. The
 * access list and device keys are stored as Gson JSON and read as absent once their cacheTill
 * time, in seconds, has passed.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;

import com.google.gson.Gson;
import services.singularity.securepass.app.MyApplication;
import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.DeviceKey;
import services.singularity.securepass.retrofit.model.NodeInfo;

public class PreferenceStore {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PreferenceStore instance = null;
    Context context;
    SharedPreferences prefs;
    /**
     * Shared by all setters, so each commit writes whatever was put through this editor since the
     * previous commit.
     */
    SharedPreferences.Editor editor;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(MyApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Calling this constructor directly gives a separate object backed by the same preferences
     * file as the shared instance.
     */
    public PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("SPPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setLastOnlineTimestamp(long timestamp) {
        editor.putLong("lastOnlineDataTimestamp", timestamp);
        editor.commit();
    }

    public void setMobileNo(String mobileNo) {
        editor.putString("mobileNo", mobileNo);
        editor.commit();
    }

    public void setRefreshToken(String refreshToken) {
        editor.putString("RT", refreshToken);
        editor.commit();
    }

    public void setUniqueId(String uniqueId) {
        editor.putString("uniqueID", uniqueId);
        editor.commit();
    }

    public void setUserId(String userId) {
        editor.putString("SPUserId", userId);
        editor.commit();
    }

    /**
     * Replaces the shared editor with a fresh one and clears asynchronously through apply, so
     * later setters write through this new editor.
     */
    public void clearAll() {
        editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public void markWhatsNewSeen() {
        // Storing false marks the notice as seen, because shouldShowWhatsNew treats a missing key
        // as true.
        editor.putBoolean("whatsNewTagV1", false);
        editor.commit();
    }

    public void disableExperimentalUnlock() {
        editor.putBoolean("experimentalUnlock", false);
        editor.commit();
    }

    public void enableExperimentalUnlock() {
        editor.putBoolean("experimentalUnlock", true);
        editor.commit();
    }

    public String getAccessToken() {
        if (prefs.contains("AT")) {
            return prefs.getString("AT", "");
        } else {
            return "";
        }
    }

    /**
     * Returns the cached list without its expired nodes, or null when nothing is stored, the JSON
     * cannot be parsed or every node has expired; the trimmed list is not written back.
     */
    public AccessListResponse getAccessList() {
        if(prefs.contains("accessListV3")) {
            try {
                AccessListResponse accessListResponse = new Gson().fromJson(prefs.getString("accessListV3", ""),
                        AccessListResponse.class);

                // expire any cache times that have passed
                for (int i = 0; i < accessListResponse.getNodes().size(); i++) {
                    if (accessListResponse.getNodes().get(i).getCacheTill() < Logger.currentTimeSeconds()) {
                        accessListResponse.getNodes().remove(i);
                        // After a removal, the next node shifts into slot i, so i is stepped back
                        // to check that slot again; without this, one of two adjacent expired
                        // nodes would be skipped.
                        i--;
                    }
                }

                // if there is no data left, let's send back null
                if (accessListResponse.getNodes().size() == 0) {
                    Logger.log("Cache time expired for all nodes, returning null");
                    return null;
                }

                return accessListResponse;
            } catch(JsonParseException e) {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * An unset id reads as -1, the same value hasCustomUserId treats as no custom id.
     */
    public int getCustomUserId() {
        if (prefs.contains("SPCustomUserId")) {
            return prefs.getInt("SPCustomUserId", -1);
        } else {
            return -1;
        }
    }

    public DeviceKey getDeviceKey(String nodeId, String access, String type) {
        // Builds the key the same way as storeDeviceKey, so type here must equal the deviceId
        // stored there for the lookup to match.
        String keyId = "deviceKeyV1" + "_" + nodeId + "_" + access + "_" + type;
        if(prefs.contains(keyId)) {
            try {
                DeviceKey keyDetails = new Gson().fromJson(prefs.getString(keyId, ""),
                        DeviceKey.class);

                // An entry whose cacheTill is in the past is reported as null but left in storage.
                if (keyDetails.getCacheTill() < Logger.currentTimeSeconds()) {
                    Logger.log("keyDetails Cache time expired, returning null");
                    return null;
                }
                return keyDetails;

            } catch(JsonParseException e) {
                return null;
            }

        } else {
            return null;
        }
    }

    public String getEmailId() {
        if (prefs.contains("emailId")) {
            return prefs.getString("emailId", "");
        } else {
            return "";
        }
    }

    public String getFirstName() {
        if (prefs.contains("firstName")) {
            return prefs.getString("firstName", "");
        } else {
            return "";
        }
    }

    /**
     * Returns -1 when no timestamp was ever stored.
     */
    public Long getLastOnlineTimestamp() {
        if(prefs.contains("lastOnlineDataTimestamp")) {
            return prefs.getLong("lastOnlineDataTimestamp", -1);
        } else {
            return Long.valueOf(-1);
        }
    }

    public String getMobileNo() {
        if (prefs.contains("mobileNo")) {
            return prefs.getString("mobileNo", "");
        } else {
            return "";
        }
    }

    public String getRefreshToken() {
        if (prefs.contains("RT")) {
            return prefs.getString("RT", "");
        } else {
            return "";
        }
    }

    /**
     * Returns the stored id when the key exists and an empty string otherwise.
     */
    public String getUniqueId() {
        if (prefs.contains("uniqueID")) {
            if (getMobileNo().equals("")) {
                return prefs.getString("uniqueID", "ANDROID_INIT_" + getEmailId());
            } else {
                return prefs.getString("uniqueID", "ANDROID_INIT_" + getMobileNo());
            }
        } else {
            return "";
        }
    }

    public String getUserId() {
        if (prefs.contains("SPUserId")) {
            return prefs.getString("SPUserId", "");
        } else {
            return "";
        }
    }

    public boolean isExperimentalUnlocked() {
        if (prefs.contains("experimentalUnlock")) {
            return prefs.getBoolean("experimentalUnlock", false);
        } else {
            return false;
        }
    }

    public void setAccessToken(String accessToken) {
        editor.putString("AT", accessToken);
        editor.commit();
    }

    /**
     * Serializes the whole response to JSON under the same key that getAccessList reads.
     */
    public void setAccessList(AccessListResponse AccessList) {
        Logger.log("Storing data of AccessListResponse: " + new Gson().toJson(AccessList));
        editor.putString("accessListV3", new Gson().toJson(AccessList));
        editor.commit();
    }

    public void setCustomUserId(int id) {
        editor.putInt("SPCustomUserId", id);
        editor.commit();
    }

    public void storeDeviceKey(DeviceKey keyDetails, String nodeId, String access, String deviceId) {
        String keyId = "deviceKeyV1" + "_" + nodeId + "_" + access + "_" + deviceId;
        // A cacheTill of -1 is replaced by now plus 86400 seconds on the passed object itself
        // before it is serialized.
        if(keyDetails.getCacheTill() == -1) {
            // let default cache time be one day (86400 seconds)
            keyDetails.setCacheTill(Logger.currentTimeSeconds() + 86400);
        }
        Logger.log("Storing data of KeyDetails for " + deviceId);
        editor.putString(keyId, new Gson().toJson(keyDetails));
        editor.commit();
    }

    public void setEmailId(String emailId) {
        editor.putString("emailId", emailId);
        editor.commit();
    }

    public void setFirstName(String firstName) {
        editor.putString("firstName", firstName);
        editor.commit();
    }

    public void setLastName(String lastName) {
        editor.putString("lastName", lastName);
        editor.commit();
    }

    public boolean shouldShowWhatsNew() {
        return prefs.getBoolean("whatsNewTagV1", true);
    }

    /**
     * Returns false both when no id is stored and when the stored id is -1.
     */
    public boolean hasCustomUserId() {
        return getCustomUserId() == -1 ? false : true;
    }
}
