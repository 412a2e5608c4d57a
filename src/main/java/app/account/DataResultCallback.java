/*
 * Adapts a caller's SLResponseCallback for requests whose result is the data object. Success moves
 * to the main thread through the AccountManager's handler, passes data on when code is 0 and the
 * whole response otherwise, and turns a missing data key or a non-numeric code into callbackError.
 * Failures are forwarded directly without a thread change.
 */
package app.account;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

import app.sdk.SdkHelper;

public class DataResultCallback implements SLResponseCallback {
    public final AccountManager accountManager;
    public final SLResponseCallback callback;

    public DataResultCallback(AccountManager accountManager, SLResponseCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public void success(final JSONObject object) {
        accountManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (object.getInt("code") == 0) {
                        final JSONObject data = object.getJSONObject("data");
                        callback.success(data);
                    } else {
                        callback.failure(object);
                    }
                } catch (Exception e) {
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    @Override
    public void failure(JSONObject object) {
        callback.failure(object);
    }
}
