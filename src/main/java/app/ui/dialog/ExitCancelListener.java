/*
 * Closes the dialog and then ends the process through System.exit with status zero, without
 * logging out first.
 */
package app.ui.dialog;

import android.view.View;

public class ExitCancelListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    
    public ExitCancelListener(MgDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override public void onClick(View v) {
        dialog.dismiss();
        System.exit(0);
    }
}
