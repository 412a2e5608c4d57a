/*
 * Click handler that dismisses the dialog it was built with; the activity argument is not stored.
 */
package app.sdk.ui;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLAccountActivity;

import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;

public class CancelDialogListener implements View.OnClickListener {
    public final MgDialog dialog;

    public CancelDialogListener(SLAccountActivity activity, MgDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat click returns before the dialog is touched.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
    }
}
