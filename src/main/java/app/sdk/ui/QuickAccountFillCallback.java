/*
 * Fills the login screen's quick-account and quick-password text fields from a response carrying
 * account and password strings.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.logDebug;

/**
 * 快速获取账号密码的回调
 */
public class QuickAccountFillCallback implements SLResponseCallback {
    public final SLLoginActivity activity;

    public QuickAccountFillCallback(SLLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(JSONObject res) {
        try {
            // If account is present but password is missing, the account field is already set when
            // getString throws, leaving the pair half filled; the exception is only logged.
            activity.quickAccountText.setText(res.getString("account"));
            activity.quickPwdText.setText(res.getString("password"));
        } catch (Exception e) {
            logDebug("快速获取账号密码 - 数据解析失败：" + e.toString());
        }
    }

    @Override
    public void failure(JSONObject res) {
        logDebug("快速获取账号密码失败：" + res.toString());
    }
}
