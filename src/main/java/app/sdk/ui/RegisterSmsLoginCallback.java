/*
 * Handles the phone-number SMS-code login result. Failure logs the response and toasts its
 * message; success closes the login activity and moves on to sub-account selection.
 */
package app.sdk.ui;

import app.account.AccountManager;
import app.sdk.SdkHelper;

import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.logDebug;
import static app.ui.dialog.SdkUtil.nullToEmpty;

/**
 * 手机号注册（手机号登录）验证码登录回调
 */
public class RegisterSmsLoginCallback implements SLResponseCallback {

    public final SLLoginActivity activity;

    public RegisterSmsLoginCallback(SLLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(JSONObject res) {
        logDebug("registerWithPhoneNumber 验证码登录失败：" + res.toString());
        try {
            // A response without a message key shows no toast, since the full response was already
            // logged above.
            String errMsg = res.getString("message");
            SdkHelper.showToast(nullToEmpty(errMsg));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void success(JSONObject res) {
        logDebug("registerWithPhoneNumber 验证码登录成功：" + res.toString());
        // 登录完成，手动销毁界面
        activity.finish();
        AccountManager.instance.selectChildAccount();
    }
}
