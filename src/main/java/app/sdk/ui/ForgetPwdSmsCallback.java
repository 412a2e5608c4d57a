/*
 * Reacts to the forgot-password SMS code request: on success it confirms with a toast and restarts
 * the countdown on the activity's send-code button, and on failure it shows the server's message.
 */
package app.sdk.ui;

import app.sdk.SdkHelper;
import app.ui.dialog.SmsCountdownTimer;

import com.syvador.game.slsdk.Activity.SLForgetPwdActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.logDebug;
import static app.ui.dialog.SdkUtil.nullToEmpty;

/**
 * 忘记密码页短信回调
 */
public class ForgetPwdSmsCallback implements SLResponseCallback {

    public final SLForgetPwdActivity activity;

    public ForgetPwdSmsCallback(SLForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(JSONObject res) {
        SdkHelper.showToast("验证码已发送至您的手机");
        if (activity.smsCountdownTimer != null) {
            activity.smsCountdownTimer.cancel();
        }
        // A fresh timer is built on each success instead of restarting the old one. The old one is
        // cancelled first because, once the field is replaced, nothing here could stop it.
        activity.smsCountdownTimer = new SmsCountdownTimer(activity.sendCodeButton, 60_000L, 1_000L);
        activity.smsCountdownTimer.start();
    }

    @Override
    public void failure(JSONObject res) {
        try {
            // getString throws JSONException when the response has no message key; in that case
            // the full response is only logged and no toast appears.
            String errMsg = res.getString("message");
            SdkHelper.showToast(nullToEmpty(errMsg));
        } catch (JSONException e) {
            logDebug("sendSmsCode 验证码发送失败：" + res.toString());
        }
    }
}
