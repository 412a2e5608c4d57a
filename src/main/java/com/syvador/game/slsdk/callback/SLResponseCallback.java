/*
 * Callback pair for SDK results; both methods deliver a JSONObject.
 */
package com.syvador.game.slsdk.callback;

import org.json.JSONObject;

/**
 * SDK请求及接口的回调
 */
public interface SLResponseCallback {
    void success(JSONObject object);

    void failure(JSONObject object);
}
