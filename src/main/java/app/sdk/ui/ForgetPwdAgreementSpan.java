/*
 * Clickable span on the forgot-password screen whose tap calls SdkHelper.fetchUserPolicy with the
 * value 1 for that activity.
 */
package app.sdk.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.Activity.SLForgetPwdActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

/**
 * 忘记密码页用户协议链接的点击监听器
 */
public class ForgetPwdAgreementSpan extends ClickableSpan {
    public final SLForgetPwdActivity activity;

    public ForgetPwdAgreementSpan(SLForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) return;
        SdkUtil.logDebug("用户协议...");
        // Both callback methods are empty, so this span reacts to neither outcome; the privacy
        // span differs only by passing 2.
        SdkHelper.fetchUserPolicy(activity, 1, new SLResponseCallback() {
            @Override
            public void success(JSONObject res) {
            }

            @Override
            public void failure(JSONObject res) {
            }
        });
    }
}
