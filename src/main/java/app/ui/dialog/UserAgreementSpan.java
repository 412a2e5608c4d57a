/*
 * Clickable text span that, unless the click is a rapid repeat, asks SdkHelper.fetchUserPolicy for
 * agreement type 1, the user agreement, passing along the context and callback it was built with.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

public class UserAgreementSpan extends ClickableSpan {

    public final Context context;
    public final SLResponseCallback callback;
    
    public UserAgreementSpan(Context context,
                             SLResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        SdkUtil.logDebug("用户协议...");
        SdkHelper.fetchUserPolicy(context, 1, callback);
    }
}
