/*
 * Handles the agree button of the policy dialog. After a rapid-click guard it closes the dialog,
 * records consent in private shared preferences, and then reports success to the caller's callback
 * with an empty JSON object.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import org.json.JSONObject;

public class AgreePolicyClickListener implements View.OnClickListener {
    
    public final MgDialog dialog;
    public final Context context;
    public final SLResponseCallback callback;
    
    public AgreePolicyClickListener(MgDialog dialog, Context context, SLResponseCallback callback) {
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }
    
    @Override public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        dialog.dismiss();
        SharedPreferences preferences =
                context
                .getSharedPreferences("FIRST_AGREE_USER_POLICY",
                                      SLGameSDK.context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("FIRST_AGREE_USER_POLICY", "agree");
        // commit writes synchronously, so the agreement is stored before the callback below runs,
        // and any reader of the same file and key will see it.
        edit.commit();
        try {
            callback.success(new JSONObject());
        } catch (Exception e) {
            SdkUtil.logDebug("showPolicyAlert:" + e.toString());
        }
    }
}
