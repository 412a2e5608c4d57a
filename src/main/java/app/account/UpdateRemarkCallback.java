/*
 * Applies a remark change to the cached account list once the server accepts it, on
 * client.mainHandler's thread. On code 0 it finds the entry in SdkState.instance.userEntries whose
 * account equals userId and sets its nickname to the new remark, then passes the full reply to
 * success.
 */
package app.account;

import app.device.AccountInfo;
import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import java.util.List;

import org.json.JSONObject;

public class UpdateRemarkCallback implements SLResponseCallback {
    public final AccountManager client;
    public final String userId;
    public final String remark;
    public final SLResponseCallback callback;

    public UpdateRemarkCallback(final AccountManager client, final String userId, final String remark, final SLResponseCallback callback) {
        this.client = client;
        this.userId = userId;
        this.remark = remark;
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
                        List<AccountInfo> userEntries = SdkState.instance.userEntries;
                        for (AccountInfo entry : userEntries) {
                            // A null userId becomes an empty string, so it can only match an entry
                            // whose account is empty.
                            final String account = SdkUtil.nullToEmpty(userId);
                            if (account.equals(entry.account)) {
                                entry.nickname = remark;
                                // Only the first matching entry is changed; with no match the list
                                // stays as it was and success is still called.
                                break;
                            }
                        }
                        SdkState.instance.userEntries = userEntries;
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

    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }

}
