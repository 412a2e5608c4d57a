/*
 * Closes the dialog and then runs the given task, skipping rapid repeat clicks. The dismissal
 * happens first, so the task runs with the dialog already closed.
 */
package app.ui.dialog;

import android.view.View;

import app.util.callback.Task;

public class DismissThenRunListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    public final Task action;
    
    public DismissThenRunListener(MgDialog dialog, Task action) {
        this.dialog = dialog;
        this.action = action;
    }
    
    @Override public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
        action.run();
    }
}
