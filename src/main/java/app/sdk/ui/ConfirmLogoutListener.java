/*
 * Click handler for confirming logout: it dismisses the dialog, finishes the account activity and
 * then asks SLGameSDK to log out.
 */
package app.sdk.ui;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;

public class ConfirmLogoutListener implements View.OnClickListener {
    public final SLAccountActivity activity;
    public final MgDialog dialog;

    public ConfirmLogoutListener(SLAccountActivity activity, MgDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat click skips all three steps.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        // The UI is closed first and the SDK logout runs last.
        dialog.dismiss();
        activity.finish();
        SLGameSDK.instance.loginOut();
    }
}
