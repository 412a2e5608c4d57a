/*
 * Handles a tap on a child account's enter-game button. It reads the row's AccountInfo through the
 * adapter and compares its account with the shared SdkState cpId. There are three outcomes:
 * nothing for the account already in game, a leave-game confirmation when another account is in
 * game, or closing the list and logging the tapped account in when no account is in game. That
 * login only starts when SdkUtil.isInPlayTime() is true. It passes the current access token and a
 * QuickLoginCallback built on the activity.
 */
package app.account.list;

import app.account.AccountManager;
import app.device.AccountInfo;
import app.sdk.ui.DismissDialogListener;
import app.sdk.ui.LogoutClickListener;
import app.sdk.ui.QuickLoginCallback;
import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.R;

/**
 * 子账号点击进入游戏动作
 */
public class ChildAccountClickListener implements View.OnClickListener {
    public final ChildAccountAdapter adapter;
    public final int position;

    public ChildAccountClickListener(ChildAccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Taps that SdkUtil reports as too rapid are dropped before any state is read.
        if (SdkUtil.isRapidClick()) {
            return;
        }

        // 当前点击账号
        final AccountInfo accountInfo = adapter.accounts.get(position);
        if (adapter.activity == null) {
            return;
        }


        // Uses the same name rule as the adapter: a non-empty nickname, else fallbackName, with
        // null turned into "".
        String name = SdkUtil.nullToEmpty(accountInfo.nickname).length() > 0
                ? accountInfo.nickname : SdkUtil.nullToEmpty(accountInfo.fallbackName);

        SLAccountActivity activity = adapter.activity;
        final String account = accountInfo.account;
        // 点击的是当前账号
        if (SdkUtil.nullToEmpty(SdkState.instance.cpId).equals(account)) {

        } else {
            // 当前已有游戏中账号，先提示确认离开游戏
            if (SdkUtil.nullToEmpty(SdkState.instance.cpId).length() > 0) {
                // The tapped account is not logged in on this path; the dialog only offers to
                // leave the current game.
                showLeaveGameDialog(activity);
            }
            // 当前没有游戏中账号，直接登录所点账号
            else {
                // 取消账号选择列表
                activity.finish();
                if (SdkUtil.isInPlayTime()) {
                    // A null access token is sent as "".
                    String token = SdkUtil.nullToEmpty(SdkState.instance.getAccessToken());
                    AccountManager.instance.loginChildAccount(account, name, token, new QuickLoginCallback(activity));
                }
            }
        }
    }

    //离开游戏确认弹窗
    private void showLeaveGameDialog(final SLAccountActivity activity) {
        final MgDialog dialog = new MgDialog(activity, R.style.MGDialog);
        final View dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mg_auth_view,
                null, false);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside taps cannot close this dialog, so it closes only through the
        // two buttons wired below.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
        final TextView tipsView = dialogView.findViewById(R.id.dialog_tips);
        final EditText contentView = dialogView.findViewById(R.id.dialog_content);
        final Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);
        final Button doneButton = dialogView.findViewById(R.id.dialog_done);
        tipsView.setText("温馨提示");//标题
        contentView.setText("你将要离开游戏，请确认");//退出提示内容
        cancelButton.setText("取消");//取消按钮
        doneButton.setText("确定");//退出确定按钮
        // Cancel only dismisses the dialog. Confirm hands the activity and the dialog to
        // LogoutClickListener.
        cancelButton.setOnClickListener(new DismissDialogListener(activity,dialog));//隐藏弹窗事件
        doneButton.setOnClickListener(new LogoutClickListener(activity, dialog));//退出游戏
    }
}
