/*
 * Loads configuration from a successful reply on the mainHandler thread: for code 0 it feeds the
 * data object to SdkState.instance.parseConfig, then passes the same object to the wrapped
 * callback.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import org.json.JSONObject;

public class SetDataCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public SetDataCallback(final AccountManager client, final SLResponseCallback callback) {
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
                        JSONObject data = result.getJSONObject("data");
                        // Parsing runs before success, so the callback already sees the updated
                        // shared state; if parseConfig throws, success is skipped and
                        // callbackError reports the exception.
                        SdkState.instance.parseConfig(data);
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

    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
