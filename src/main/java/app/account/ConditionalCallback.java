/*
 * Wraps a login-style reply on the mainHandler thread: a code of 0 hands the client, the force
 * flag and the full reply to AccountManager.handleLoginData, and any other code goes to the
 * wrapped callback's failure.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class ConditionalCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;
    /**
     * Passed unchanged to handleLoginData; this class does not read it otherwise.
     */
    public final boolean force;

    public ConditionalCallback(final AccountManager client, final boolean force, final SLResponseCallback callback) {
        this.client = client;
        this.force = force;
        this.callback = callback;
    }

    @Override
    public void success(final JSONObject result) {
        // 切换到 mainHandler 所在线程处理返回数据
        this.client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.getInt("code") == 0) {
                        AccountManager.handleLoginData(client, force, result, callback);
                    } else {
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or from handleLoginData end in
                    // SdkHelper.callbackError with their text.
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
