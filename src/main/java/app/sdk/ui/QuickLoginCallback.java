/*
 * Handles the reply to a sub-account login. On success it shows the SDK floating view and a
 * welcome toast; on failure it only logs the reply.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import app.sdk.SdkHelper;
import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;

import org.json.JSONObject;

/**
 * 小号登录的回调
 */
public class QuickLoginCallback implements SLResponseCallback {
    public QuickLoginCallback(SLAccountActivity activity) {

    }

    @Override
    public void success(JSONObject jsonObject) {
        SLGameSDK.instance.showFloatView();
        SLGameSDK.instance.showFloatView();
        // The nickname comes from SdkState's current user, not from the JSON reply.
        SdkHelper.showToast("欢迎进入游戏," + SdkState.instance.user.getNickname());
    }

    @Override
    public void failure(JSONObject jsonObject) {
        SdkUtil.logDebug("小号登录失败:" + jsonObject.toString());
    }
}
