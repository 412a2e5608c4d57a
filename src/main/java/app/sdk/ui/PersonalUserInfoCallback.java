/*
 * Runs after the user info is re-read. If SdkState requires real-name verification and the user is
 * not verified, it shows the real-name dialog first, and the floating view waits for that dialog's
 * confirmation. Otherwise it shows the floating view at once. The floating view appears only
 * during play time, and failures are only logged.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;
import app.util.callback.DialogCallback;

import org.json.JSONObject;

/**
 * 关闭个人中心后读取用户信息的回调
 */
public class PersonalUserInfoCallback implements SLResponseCallback {
    public PersonalUserInfoCallback(SLPeronsalActivity activity) {
    }

    @Override
    public void success(JSONObject jsonObject) {
        SdkState state = SdkState.instance;
        boolean realNameRequired = state.constRealName;
        // Both conditions are needed: with constRealName false, even an unverified user skips the
        // dialog.
        if (!state.user.getIs_real() && realNameRequired) {
            SdkUtil.showRealNameDialog(new DialogCallback() {
                @Override
                public void onConfirmed() {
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
    public void failure(JSONObject jsonObject) {
        SdkUtil.logDebug("个人中心关闭读取用户信息错误:" + jsonObject.toString());
    }
}
