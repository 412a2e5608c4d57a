/*
 * Handles the server reply to adding an account: on success it turns the returned data into an
 * AccountInfo, caches it in the shared SdkState.instance.userEntries list and hands the data
 * object to the wrapped callback. Replies are processed on the thread of client.mainHandler, while
 * transport failures are forwarded at once.
 */
package app.account;

import app.device.AccountInfo;
import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import java.util.List;

import org.json.JSONObject;

public class AddUserCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public AddUserCallback(final AccountManager client, final SLResponseCallback callback) {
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
                    // Only code 0 counts as success; any other code sends the whole reply to
                    // failure, and a missing code field throws into the catch below.
                    if (result.getInt("code") == 0) {
                        JSONObject newUser = result.getJSONObject("data");
                        if (null != newUser) {
                            // 添加用户信息
                            AccountInfo user = new AccountInfo();
                            String me = SdkState.instance.channelId;
                            user.account = newUser.getString("userid");
                            // The server's nickname goes to fallbackName and its remark goes to
                            // nickname.
                            user.fallbackName = newUser.getString("nickname");
                            user.nickname = newUser.getString("remark");
                            // 缓存账号
                            List<AccountInfo> userEntries = SdkState.instance.userEntries;
                            // A non-empty list gets the new account at index 0, so the newest
                            // entry comes first.
                            if (null != userEntries && userEntries.size() > 0) {
                                userEntries.add(0, user);
                            } else {
                                userEntries.add(user);
                            }
                        }
                        callback.success(newUser);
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
