/*
 * Logs the account out, closes the dialog and then ends the process. Logout comes before
 * System.exit because nothing after exit runs. Rapid repeat clicks are ignored.
 */
package app.ui.dialog;

import android.view.View;

import app.account.AccountManager;

public class ExitClickListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    
    public ExitClickListener(MgDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        AccountManager.instance.logout(); // 退出 logout
        dialog.dismiss();
        System.exit(0); // 退出游戏关闭主界面
    }
}
