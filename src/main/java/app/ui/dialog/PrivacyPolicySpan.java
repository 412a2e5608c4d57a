/*
 * Clickable text span that, unless the click is a rapid repeat, asks SdkHelper.fetchUserPolicy for
 * agreement type 2, the privacy agreement, passing along the context and callback it was built
 * with.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

public class PrivacyPolicySpan extends ClickableSpan {

    public final Context context;
    public final SLResponseCallback callback;
    
    public PrivacyPolicySpan(Context context,
                             SLResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    @Override public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        SdkUtil.logDebug("隐私政策...");
        SdkHelper.fetchUserPolicy(context, 2, callback);
    }
}
