/*
 * Handles the reply to a sub-account list request. On success it copies the shared account list
 * from SdkState into the activity and rebuilds the list's adapter; on failure it only logs the
 * reply.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import app.account.list.ChildAccountAdapter;
import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;

import org.json.JSONObject;

/**
 * 获取到小号列表之后
 */
public class AccountListCallback implements SLResponseCallback {
    public final SLAccountActivity activity;

    public AccountListCallback(SLAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(JSONObject jsonObject) {
        // The JSON reply is not read here: the entries come from SdkState.instance.userEntries.
        activity.accounts = SdkState.instance.userEntries;
        activity.adapter = new ChildAccountAdapter(activity, activity.accounts);
        activity.accountList.setAdapter(activity.adapter);
    }

    @Override
    public void failure(JSONObject jsonObject) {
        SdkUtil.logDebug("获取小号列表失败:" + jsonObject.toString());
    }
}
