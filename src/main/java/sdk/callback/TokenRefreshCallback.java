/*
 * Continues login after a token refresh. Success moves on to choosing a child account through
 * AccountManager, while failure logs the response and reopens the login screen.
 */
package sdk.callback;

import app.account.AccountManager;
import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class TokenRefreshCallback implements SLResponseCallback {

	@Override
	public void success(JSONObject data) {
		AccountManager.instance.selectChildAccount();
	}

	@Override
	public void failure(JSONObject data) {
		String info = "refreshTokenWithAccess_token 登录失败：" + data.toString();
		SdkUtil.logDebug(info);
		// 返回登录界面
		SdkUtil.openLoginActivity();
	}

}
