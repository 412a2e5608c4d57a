/*
 * Base Activity that swallows the back key and, when enabled, logs a START_APP action to
 * GDTAction.
 */
package app.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import sdk.state.SdkState;

import com.qq.gdt.action.GDTAction;

/**
 * SDK基础Activity：屏蔽返回键，恢复时上报启动事件
 */
public class SdkBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SdkState.instance.gdtEnabled) {
            // Runs on every onResume, not only the first start, so each return to the activity
            // logs the action again.
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of back return false, so the event never reaches the
        // Activity's default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
