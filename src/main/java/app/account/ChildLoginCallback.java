/*
 * Reacts to a sub-account login by showing the float view. When the current user is unverified and
 * SdkState requires real-name checks, it goes through the real-name dialog first; either way the
 * view appears only inside play time. Failures are only logged and not passed on.
 */
package app.account;

import app.ui.dialog.SdkUtil;
import app.util.callback.DialogCallback;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;
import sdk.state.SdkState;

import org.json.JSONObject;

public class ChildLoginCallback implements SLResponseCallback {

    /**
     * The AccountManager argument is not kept.
     */
    public ChildLoginCallback(AccountManager client) {

    }

    @Override
    public void success(JSONObject result) {
        // 验证用户信息是否实名
        boolean isReal = SdkState.instance.user.getIs_real();
        boolean isCheck = SdkState.instance.constRealName;
        // If the user is unverified and real-name is required, the dialog comes first. The float
        // view waits for onConfirmed.
        if (!isReal && isCheck) {
            SdkUtil.showRealNameDialog(new DialogCallback() {
                @Override
                public void onConfirmed() {
                    // Play time is checked when the dialog is confirmed, not when it opens.
                    if (SdkUtil.isInPlayTime()) {
                        SLGameSDK.instance.showFloatView();
                    }
                }
            });
        } else {
            if (SdkUtil.isInPlayTime()) {
                SLGameSDK.instance.showFloatView();
            }
        }
    }

    @Override
    public void failure(JSONObject result) {
        SdkUtil.logDebug("loginWithChildUserId 登录小号失败：" + result.toString());
    }

}
