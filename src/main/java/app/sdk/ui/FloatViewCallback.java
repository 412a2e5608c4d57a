/*
 * Dialog callback that, when confirmed, shows the SDK floating view only while
 * SdkUtil.isInPlayTime reports play time.
 */
package app.sdk.ui;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import app.ui.dialog.SdkUtil;
import app.util.callback.DialogCallback;

/**
 * 显示悬浮球的接口
 */
public class FloatViewCallback implements DialogCallback {
    public FloatViewCallback(SLAccountActivity activity) {
    }

    @Override
    public void onConfirmed() {
        // Outside play time, confirming does nothing.
        if (SdkUtil.isInPlayTime()) {
            SLGameSDK.instance.showFloatView();
        }
    }
}
