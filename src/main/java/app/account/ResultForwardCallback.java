/*
 * Checks the code of a reply on client.mainHandler's thread and forwards the whole reply object:
 * code 0 to success, other codes to failure.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class ResultForwardCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public ResultForwardCallback(final AccountManager client, final SLResponseCallback callback) {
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
                    // A reply without an integer code throws, and the catch reports it through
                    // SdkHelper.callbackError.
                    if (result.getInt("code") == 0) {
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
     * Network-level failures skip the handler post and reach the callback on the caller's thread.
     */
    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
