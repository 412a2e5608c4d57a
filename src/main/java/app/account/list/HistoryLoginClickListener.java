/*
 * Copies a history entry's username and password into the login screen's account and password
 * fields, then collapses the history dropdown through collapseMoreAccounts.
 */
package app.account.list;

import app.ui.dialog.SdkUtil;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLLoginActivity;

import org.json.JSONObject;

/**
 * 点击历史账号登入动作
 */
public class HistoryLoginClickListener implements View.OnClickListener {
    public final HistoryAccountAdapter adapter;
    public final int position;

    public HistoryLoginClickListener(HistoryAccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        // Both keys are read before any field is set, so a missing key or an out-of-range position
        // throws, is logged, and leaves the form unchanged.
        try {
            // 点击的历史账号
            final JSONObject json = adapter.accounts.get(this.position);
            final String username = SdkUtil.nullToEmpty(json.getString("ACCOUNT_LIST_USERNAME"));
            final String password = SdkUtil.nullToEmpty(json.getString("ACCOUNT_LIST_PASSWORD"));
            SLLoginActivity activity = adapter.activity;
            activity.pwdAccountText.setText(username);
            activity.pwdPwdText.setText(password);
            activity.collapseMoreAccounts();
        } catch (Exception e) {
            SdkUtil.logDebug("删除历史账号失败");
        }
    }
}
