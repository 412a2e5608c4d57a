/*
 * Continues a login after a code-0 reply by calling client.getUserInfo with the username already
 * held in SdkState.instance.user, passing the same callback along; the reply's data is not read.
 * Other codes and parse errors go to failure, and handling runs on the mainHandler thread.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import org.json.JSONObject;

public class UsernameLoginCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public UsernameLoginCallback(final AccountManager client, final SLResponseCallback callback) {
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
                        // The username must have been stored before this reply arrives; this class
                        // does not set it.
                        String username = SdkState.instance.user.getUsername();
                        // 执行下一步请求
                        client.getUserInfo(username, callback);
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
