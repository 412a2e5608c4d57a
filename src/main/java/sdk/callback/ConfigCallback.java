/*
 * On a successful config response, continues SDK startup through
 * SdkHelper.initWithPermissionCheck; a failure response is ignored.
 */
package sdk.callback;

import app.sdk.SdkHelper;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class ConfigCallback implements SLResponseCallback {

	@Override
	public void success(JSONObject data) {
		SdkHelper.initWithPermissionCheck();
	}

	@Override
	public void failure(JSONObject data) {
	}

}
