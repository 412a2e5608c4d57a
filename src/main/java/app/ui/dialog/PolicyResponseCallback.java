/*
 * Receives the result of a policy fetch and shows the chosen policy text in a dialog. Failures go
 * straight to the wrapped callback. On success the work is posted to the main looper, where the
 * text is read from the response by agreement type and passed to SdkHelper.showPolicyDialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class PolicyResponseCallback implements SLResponseCallback {
    
    /**
     * A value of 1 selects user_agreement and 2 selects privace_agreement. Any other value leaves
     * the text empty, and a policy dialog is still shown with that empty string.
     */
    public final int agreementType;
    public final Context context;
    public final SLResponseCallback callback;
    
    public PolicyResponseCallback(int agreementType, Context context,
                                  SLResponseCallback callback) {
        this.agreementType = agreementType;
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void failure(final JSONObject data) {
        callback.failure(data);
    }
    
    @Override
    public void success(final JSONObject data) {
        try {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String userPolicy = "";
                                if (agreementType == 1) {
                                    userPolicy = data.getString("user_agreement");
                                }
                                if (agreementType == 2) {
                                    userPolicy = data.getString("privace_agreement");
                                }
                                SdkHelper.showPolicyDialog(context, userPolicy);
                            }
                            catch (Exception error) {
                                // A missing key makes getString throw, so the error goes to the
                                // wrapped callback instead of a dialog being shown.
                                SdkHelper.callbackError(
                                        error.toString(),
                                        callback);
                            }
                        }
                    });
        }
        catch (Exception error) {
            SdkHelper.callbackError(error.toString(),
            callback);
        }
    }
}
