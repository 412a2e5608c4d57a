/*
 * Closes the dialog on click, ignoring clicks that SdkUtil.isRapidClick reports as too close
 * together, and does nothing else.
 */
package app.ui.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    
    public CancelClickListener(MgDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
    }
}
