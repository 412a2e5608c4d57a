/*
 * Unwraps a reply whose code is 0 and hands only its data object to the wrapped callback, on the
 * thread of client.mainHandler; other codes pass the whole reply to failure.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class DataForwardCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public DataForwardCallback(final AccountManager client, final SLResponseCallback callback) {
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
                        // getJSONObject throws when data is missing or not an object, which
                        // reaches callbackError instead of success.
                        JSONObject data = result.getJSONObject("data");
                        callback.success(data);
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
     * Transport failures are forwarded on the calling thread, not posted.
     */
    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
