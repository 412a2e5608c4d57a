/*
 * Back click handler for the personal center. It finishes the activity and, unless the activity's
 * type is 4, re-reads the current user's info by username; PersonalUserInfoCallback receives the
 * reply.
 */
package app.sdk.ui;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLPeronsalActivity;

import app.account.AccountManager;
import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;

/**
 * 关闭个人中心，必要时重新读取用户信息
 */
public class PersonalBackListener implements View.OnClickListener {
    public final SLPeronsalActivity activity;

    public PersonalBackListener(SLPeronsalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        int bindType = activity.type;
        activity.finish();
        // With type 4 the activity just closes and no user info request is sent.
        if (bindType != 4) {
            SdkState state = SdkState.instance;
            String account = state.user.getUsername();
            AccountManager.instance.getUserInfo(account, new PersonalUserInfoCallback(activity));
        }
    }
}
