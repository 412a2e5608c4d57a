/*
 * Click handler that closes the activity's addDialog, read from the activity field at click time
 * rather than stored here.
 */
package app.sdk.ui;

import android.view.View;

import com.syvador.game.slsdk.Activity.SLAccountActivity;

import app.ui.dialog.SdkUtil;

public class CloseAccountListener implements View.OnClickListener {
    public final SLAccountActivity activity;

    public CloseAccountListener(SLAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before the dismiss.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        activity.addDialog.dismiss();
    }
}
