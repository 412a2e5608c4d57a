/*
 * Handles the main-account login reply. On the main thread it checks code, reads the optional
 * top-level regFlag (absent or non-numeric means false, only 1 means true), and hands the response
 * to AccountManager.handleLoginData, which stores the login and fetches the user info for the
 * caller. A non-zero code is forwarded as failure, and transport failures pass through without a
 * thread change.
 */
package app.account;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

import app.sdk.SdkHelper;

public class LoginResultCallback implements SLResponseCallback {

    public final AccountManager accountManager;
    public final SLResponseCallback callback;

    public LoginResultCallback(AccountManager accountManager, SLResponseCallback callback) {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    public void success(final JSONObject object) {
        accountManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (object.getInt("code") == 0) { // 登陆成功
                        boolean regFlag = false;
                        try {
                            regFlag = object.getInt("regFlag") == 1;
                        } catch (Exception e) {
                            // 不处理属性不存在的异常
                        }

                        AccountManager.handleLoginData(accountManager, regFlag, object, callback);

                    } else {
                        callback.failure(object);
                    }
                } catch (Exception e) {
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    @Override
    public void failure(JSONObject object) {
        callback.failure(object);
    }
}
