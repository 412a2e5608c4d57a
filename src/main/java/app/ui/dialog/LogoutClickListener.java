/*
 * After the rapid-click guard, closes the dialog and asks the SDK singleton to log the current
 * account out; the process keeps running.
 */
package app.ui.dialog;

import android.view.View;

import com.syvador.game.slsdk.sdk.SLGameSDK;

public class LogoutClickListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    
    public LogoutClickListener(MgDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
        SLGameSDK.instance.loginOut(); // 退出登录账号接口
    }
}
