/*
 * Finishes the first step of a login. A code-0 reply's data supplies username, user id, nickname,
 * token and expiry, which are written into SdkState.instance, and the same callback is then handed
 * to client.getUserInfo for the next request. Replies are handled on the mainHandler thread; other
 * codes and parse errors go to failure.
 */
package app.account;

import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import org.json.JSONObject;

public class UserLoginCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public UserLoginCallback(final AccountManager client, final SLResponseCallback callback) {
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
                        String username = SdkUtil.nullToEmpty(data.getString("username"));
                        String userid = SdkUtil.nullToEmpty(data.getString("userid"));
                        // expires is read as a long and kept as its decimal text, so 7200 becomes
                        // "7200".
                        String expires = String.valueOf(data.getLong("expires"));
                        String token = SdkUtil.nullToEmpty(data.getString("access_token"));
                        String nickname = SdkUtil.nullToEmpty(data.getString("nickname"));
                        // All fields are read before any state is written, so a missing field
                        // throws first and leaves the previous user untouched.
                        SdkState.instance.user.setUserid(userid);
                        SdkState.instance.user.setUsername(username);
                        SdkState.instance.user.setNickname(nickname);
                        SdkState.instance.saveToken(token, expires); // 保存登录后的令牌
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
