/*
 * Handles the result of resetting a password by phone number. Failure shows the server message or
 * logs the response; success tells the user to log in again and closes the forgot-password
 * activity.
 */
package app.sdk.ui;

import app.sdk.SdkHelper;

import com.syvador.game.slsdk.Activity.SLForgetPwdActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.logDebug;
import static app.ui.dialog.SdkUtil.nullToEmpty;

/**
 * 修改密码回调
 */
public class ResetPwdCallback implements SLResponseCallback {

    public final SLForgetPwdActivity activity;

    public ResetPwdCallback(SLForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(JSONObject res) {
        try {
            // Without a message key, only the log entry is written and no toast appears.
            String errMsg = res.getString("message");
            SdkHelper.showToast(nullToEmpty(errMsg));
        } catch (JSONException e) {
            logDebug("findPwdWithPhoneNumber 修改密码失败：" + res.toString());
        }
    }

    @Override
    public void success(JSONObject res) {
        logDebug("findPwdWithPhoneNumber 修改密码成功：" + res.toString());
        SdkHelper.showToast("密码修改成功,请重新登录");
        activity.finish();
    }
}
