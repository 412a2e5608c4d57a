/*
 * Passes a reply through unchanged after checking its code on the mainHandler thread: 0 goes to
 * the wrapped callback's success, anything else to failure, and a parse exception to
 * SdkHelper.callbackError.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class PassThroughCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public PassThroughCallback(final AccountManager client, final SLResponseCallback callback) {
        this.client = client;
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
                        // Callers receive the full reply including code, not just the data field.
                        callback.success(result);
                    } else {
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    /**
     * Forwarded directly; no thread switch happens on this path.
     */
    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
