/*
 * Handles the button that either creates a sub-account or renames one on the account screen,
 * choosing the mode from the smallAccount flag fixed at construction. Both modes read the text
 * field. They stop with a toast when it is empty, and otherwise POST a parameter map through the
 * shared HttpRequest instance. The response goes to an account-layer callback that wraps a UI
 * callback bound to the same activity: AddUserCallback with CreateAccountCallback for creation,
 * and UpdateRemarkCallback with NicknameUpdateCallback for renaming.
 */
package app.sdk.ui;

import android.view.View;
import android.widget.TextView;

import app.account.AccountManager;
import app.account.AddUserCallback;
import app.account.HttpRequest;
import app.account.UpdateRemarkCallback;
import app.device.AccountInfo;
import app.sdk.SdkHelper;
import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.Activity.SLAccountActivity;

import java.util.HashMap;

/**
 * 账号管理-创建小号/修改昵称按钮监听
 */
public class AccountEditClickListener implements View.OnClickListener {

    public final SLAccountActivity activity;
    public final boolean smallAccount;
    public final TextView nameInput;
    /**
     * Read only in rename mode, where its account value becomes the userid parameter; creation
     * mode never touches it.
     */
    public final AccountInfo userInfo;

    @Override
    public void onClick(View v) {
        // Checked first, so a click that SdkUtil.isRapidClick() rejects sends no request and shows
        // no toast.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        if (smallAccount) {
            // 创建小号
            String name = nameInput.getText().toString();
            // Only an empty string is rejected and the text is not trimmed, so a name of a single
            // space (length 1) is sent as the remark.
            if (name.length() == 0) {
                SdkHelper.showToast("请输入小号名称");
            } else {
                AccountManager manager = AccountManager.instance;
                CreateAccountCallback registerCallback = new CreateAccountCallback(activity);
                HttpRequest request = HttpRequest.instance;
                AddUserCallback callback = new AddUserCallback(manager, registerCallback);
                HashMap<String, Object> params = new HashMap<>();
                params.put("channelid", SdkState.instance.channelId);
                params.put("remark", SdkUtil.nullToEmpty(name));
                params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
                // Creation sends channelid, remark and access_token; unlike renaming, it sends no
                // userid.
                request.postRequest(params, "https://api.sdk.example/apiv3/user/smallReg", callback);
            }
        } else {
            // 修改昵称
            String name = nameInput.getText().toString();
            if (name.length() == 0) {
                SdkHelper.showToast("请输入昵称");
            } else {
                AccountManager manager = AccountManager.instance;
                String userId = userInfo.account;
                NicknameUpdateCallback updateCallback = new NicknameUpdateCallback(activity);
                HttpRequest request = HttpRequest.instance;
                // The same userId and name go to UpdateRemarkCallback as well as into the request
                // parameters below.
                UpdateRemarkCallback callback = new UpdateRemarkCallback(manager, userId, name, updateCallback);
                HashMap<String, Object> params = new HashMap<>();
                params.put("channelid", SdkState.instance.channelId);
                params.put("userid", SdkUtil.nullToEmpty(userId));
                params.put("remark", SdkUtil.nullToEmpty(name));
                params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
                request.postRequest(params, "https://api.sdk.example/apiv3/user/remark", callback);
            }
        }
    }

    public AccountEditClickListener(SLAccountActivity activity, boolean smallAccount, TextView nameInput, AccountInfo userInfo) {
        this.activity = activity;
        this.smallAccount = smallAccount;
        this.nameInput = nameInput;
        this.userInfo = userInfo;
    }
}
