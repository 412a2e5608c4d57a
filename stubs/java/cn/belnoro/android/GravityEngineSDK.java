// Stand-in for the GravityEngine analytics SDK: setupAndStart gives an instance for a config;
// initialize checks the access token against the config's and that a user id is given, then
// answers onSuccess with what it was given (or onFailed); register, pay and ad-show events
// are recorded in events under the initialized user.
package cn.belnoro.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GravityEngineSDK {

    private static final String TAG = "GravityEngineSDK";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final GEConfig config;
    private volatile String userId;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        GravityEngineSDK sdk = new GravityEngineSDK(config);
        sdk.record("setupAndStart(" + config.getAccessToken() + ")");
        return sdk;
    }

    public void initialize(String accessToken, String userId, String userName, String channel,
                           InitializeCallback callback, boolean enableSyncAttribution) {
        record("initialize(" + userId + ", " + userName + ", " + channel + ", " + enableSyncAttribution + ")");
        String error = null;
        if (accessToken == null || !accessToken.equals(config.getAccessToken())) {
            error = "access token does not match the config";
        } else if (userId == null || userId.isEmpty()) {
            error = "user id is empty";
        }
        try {
            if (error != null) {
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", 1);
                errorJson.put("msg", error);
                callback.onFailed(error, errorJson);
                return;
            }
            this.userId = userId;
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("name", userName);
            data.put("channel", channel);
            data.put("enable_sync_attribution", enableSyncAttribution);
            JSONObject response = new JSONObject();
            response.put("code", 0);
            response.put("msg", "ok");
            response.put("data", data);
            callback.onSuccess(response, data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void trackRegisterEvent() {
        record("trackRegisterEvent()");
    }

    public void trackPayEvent(int amount, String currency, String orderId, String itemName, String payMethod) {
        record("trackPayEvent(" + amount + ", " + currency + ", " + orderId + ", " + itemName + ", " + payMethod + ")");
    }

    public void trackAdShowEvent(String source, String placementId, String adUnitId, String adType,
                                 String network, int ecpm) {
        record("trackAdShowEvent(" + source + ", " + placementId + ", " + adUnitId + ", " + adType + ", "
                + network + ", " + ecpm + ")");
    }

    private void record(String event) {
        String line = event + " user=" + userId;
        events.add(line);
        Log.d(TAG, line);
    }
}
