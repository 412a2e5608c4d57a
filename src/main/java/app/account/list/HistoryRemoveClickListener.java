/*
 * Handles the remove icon on a history row. It reads the entry's username and passes it to the
 * activity's deleteAccount, which performs the removal.
 */
package app.account.list;

import app.ui.dialog.SdkUtil;

import android.view.View;

import org.json.JSONObject;

/**
 * 删除历史账号动作
 */
public class HistoryRemoveClickListener implements View.OnClickListener {
    public final HistoryAccountAdapter adapter;
    public final int position;

    public HistoryRemoveClickListener(HistoryAccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }

        if (adapter.activity == null) {
            return;
        }
        // A missing username key or a position no longer in the list throws. The exception is
        // caught and logged, so the tap does nothing.
        try {
            // 点击的历史账号
            final JSONObject json = adapter.accounts.get(this.position);
            final String username = json.getString("ACCOUNT_LIST_USERNAME");
            adapter.activity.deleteAccount(username);
        } catch (Exception e) {
            SdkUtil.logDebug("删除历史账号失败");
        }
    }
}
