/*
 * Handles the reply to a create-sub-account request. On success it closes the add dialog, shows a
 * toast and rebuilds the list adapter; on failure it only shows a toast.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import app.account.list.ChildAccountAdapter;
import app.sdk.SdkHelper;
import sdk.state.SdkState;

import org.json.JSONObject;

/**
 * 创建小号的回调
 */
public class CreateAccountCallback implements SLResponseCallback {
    public final SLAccountActivity activity;

    public CreateAccountCallback(SLAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(JSONObject jsonObject) {
        activity.addDialog.dismiss();
        SdkHelper.showToast("创建成功");
        // As in AccountListCallback, the refreshed list is taken from
        // SdkState.instance.userEntries, not from the JSON reply.
        activity.accounts = SdkState.instance.userEntries;
        activity.adapter = new ChildAccountAdapter(activity, activity.accounts);
        activity.accountList.setAdapter(activity.adapter);
    }

    @Override
    public void failure(JSONObject jsonObject) {
        SdkHelper.showToast("修改失败");
    }
}
