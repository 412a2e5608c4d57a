/*
 * Wraps the caller's callback for role-data reports. It logs each response, then passes the same
 * JSON unchanged to the wrapped callback, which must not be null.
 */
package sdk.callback;

import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class RoleDataCallback implements SLResponseCallback {

	public final SLResponseCallback wrappedCallback;

	public RoleDataCallback(SLResponseCallback callback) {
		wrappedCallback = callback;
	}

	@Override
	public void success(JSONObject data) {
		SdkUtil.logDebug("updateRoleData 角色上报成功：" + data.toString());
		wrappedCallback.success(data);
	}

	@Override
	public void failure(JSONObject data) {
		SdkUtil.logDebug("updateRoleData 角色上报失败：" + data.toString());
		wrappedCallback.failure(data);
	}

}
