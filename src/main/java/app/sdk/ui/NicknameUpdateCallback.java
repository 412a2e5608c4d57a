/*
 * Updates the account screen after a sub-account rename: success closes the edit dialog and
 * rebuilds the list, while failure only shows a toast.
 */
package app.sdk.ui;

import app.account.list.ChildAccountAdapter;
import app.device.AccountInfo;
import app.sdk.SdkHelper;
import sdk.state.SdkState;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 小号编辑回调
 */
public class NicknameUpdateCallback implements SLResponseCallback {

    public final SLAccountActivity activity;

    @Override
    public void success(JSONObject res) {
        activity.addDialog.dismiss();
        SdkHelper.showToast("修改成功");
        // The list comes from SdkState.instance.userEntries, not from res. A new
        // ChildAccountAdapter replaces the old one, so the screen shows whatever SdkState holds at
        // this moment.
        List<AccountInfo> accountList = SdkState.instance.userEntries;
        activity.accounts = accountList;
        activity.adapter = new ChildAccountAdapter(activity, accountList);
        activity.accountList.setAdapter(activity.adapter);
    }

    @Override
    public void failure(JSONObject res) {
        SdkHelper.showToast("修改失败");
    }

    public NicknameUpdateCallback(SLAccountActivity activity) {
        this.activity = activity;
    }
}
