/*
 * Closes the dialog on every click, with no rapid-click guard and no other effect.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    
    public DismissClickListener(MgDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
