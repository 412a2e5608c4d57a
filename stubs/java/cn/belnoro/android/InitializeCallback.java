// Stand-in for the GravityEngine SDK's InitializeCallback: the answer to
// GravityEngineSDK.initialize.
package cn.belnoro.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject responseJson, JSONObject dataJson);

    void onFailed(String errorMsg, JSONObject errorJson);
}
