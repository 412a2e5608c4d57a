/*
 * Click handler that dismisses the dialog it was built with, the same steps as
 * CancelDialogListener; the activity argument is not stored.
 */
package app.sdk.ui;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLAccountActivity;

import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;

/**
 * 直接关闭弹窗
 */
public class DismissDialogListener implements View.OnClickListener {
    public final MgDialog dialog;

    public DismissDialogListener(SLAccountActivity activity, MgDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat click leaves the dialog open.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
    }
}
